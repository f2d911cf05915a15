/*
 * Holds one page of results of a Timestamped type T, along with paging counters. Every property
 * has a default, so JSON missing any key still gives an instance.
 */
package app.telnofen.model.api

import app.notice.type.Timestamped
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaginatedResults<T : Timestamped>(
    @Json(name = "AllIds")
    var allIds: List<Long>? = null,

    @Json(name = "Count")
    var count: Int = 0,

    @Json(name = "Id")
    var id: Long = 0,

    @Json(name = "InitialResults")
    var initialResults: List<T>? = null,

    @Json(name = "Start")
    var start: Int = 0,

    @Json(name = "Total")
    var total: Int = 0,
)
