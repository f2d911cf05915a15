/*
 * Describes a region that can nest: parent, parentId, child regions and source regions are
 * optional, while enabled, id and name are required; timestamp repeats id.
 */
package app.telnofen.model

import app.notice.type.Timestamped
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Region (
    @Json(name = "Enabled")           val enabled: Boolean,
    @Json(name = "Id")                val id: Long,
    @Json(name = "Name")              val name: String,
    @Json(name = "Parent")            val parent: Region?,
    @Json(name = "ParentId")          val parentId: Long?,
    @Json(name = "Regions")           val regions: List<Region>?,
    @Json(name = "SourceRegions")     val sourceRegions: List<SourceRegion>?
) : Timestamped {
    override val timestamp: Long = this.id
}
