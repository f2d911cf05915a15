/*
 * Model of one history entry of a notice. Created, Id and NoticeId are required, and, as with
 * Notice, timestamp returns the id.
 */
package app.telnofen.model

import app.notice.type.Timestamped
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.OffsetDateTime

@JsonClass(generateAdapter = true)
data class NoticeHistory(
  @Json(name = "Created") val created: OffsetDateTime,
  @Json(name = "Description") val description: String?,
  @Json(name = "Id") val id: Long,
  @Json(name = "Notice") val notice: Notice?,
  @Json(name = "NoticeId") val noticeId: Long
) : Timestamped {
  override val timestamp: Long
    get() = id
}
