/*
 * Describes a source: its address, last-indexed time and address, notices, regions and time zone,
 * mapped to JSON with capitalized keys. Enabled defaults to true and Rank to 0 when omitted.
 */
package app.telnofen.model

import app.notice.type.Timestamped
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.OffsetDateTime

@JsonClass(generateAdapter = true)
data class Source(
    @Json(name = "Abbreviation") var abbreviation: String?,
    @Json(name = "Address") var address: String?,
    @Json(name = "Enabled") var enabled: Boolean = true,
    @Json(name = "Id") var id: Long,
    @Json(name = "LastIndexed") var lastIndexed: OffsetDateTime?,
    @Json(name = "LastIndexedAddress") var lastIndexedAddress: String?,
    @Json(name = "Name") var name: String?,
    @Json(name = "Notices") var notices: List<Notice>?,
    @Json(name = "Rank") var rank: Int = 0,
    @Json(name = "SourceRegions") var sourceRegions: List<SourceRegion>?,
    @Json(name = "TimeZone") var timeZone: String?,
) : Timestamped {

    /**
     * As with SavedSearchQuery, the timestamp is simply the id.
     */
    override val timestamp: Long
        get() = id
}
