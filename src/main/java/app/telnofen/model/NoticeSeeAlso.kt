/*
 * Holds a link from a notice to a related notice, mapped to PascalCase JSON keys, with a
 * Moshi-generated adapter.
 */
package app.telnofen.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NoticeSeeAlso(
   @Json(name = "Id") val id: Long,
   @Json(name = "Notice") val notice: Notice?,
   @Json(name = "NoticeId") val noticeId: Long,
   @Json(name = "SourceName") val sourceName: String?,
   @Json(name = "Title") val title: String?,
   @Json(name = "TitleAddress") val titleAddress: String?
)
