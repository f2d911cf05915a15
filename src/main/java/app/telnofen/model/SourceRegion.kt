/*
 * Links one Region to one Source, holding both objects and their ids, under capitalized JSON keys.
 */
package app.telnofen.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SourceRegion(
    @Json(name = "Region")
    val region: Region,
    @Json(name = "RegionId")
    val regionId: Long,
    @Json(name = "Source")
    val source: Source,
    @Json(name = "SourceId")
    val sourceId: Long
)
