/*
 * Holds a batch record with a required id, New and Updated integers and an optional Notified time;
 * timestamp is copied from id.
 */
package app.telnofen.model

import app.notice.type.Timestamped
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.OffsetDateTime

@JsonClass(generateAdapter = true)
data class NotificationBatchSummary (
    @Json(name = "Id")        val id: Long,
    @Json(name = "New")       val new: Int,
    @Json(name = "Notified")  val notified: OffsetDateTime?,
    @Json(name = "Updated")   val updated: Int
) : Timestamped {
    override val timestamp: Long = this.id
}
