/*
 * Data model of a notice record whose JSON keys are capitalized names mapped through @Json and
 * read by a Moshi-generated adapter. Its OffsetDateTime fields rely on a converter such as
 * ModelAdapters. A Notice nests further notices through DuplicateNotice and DuplicateNotices, and
 * it links NoticeHistory, NoticeSeeAlso and Source entries.
 */
package app.telnofen.model

import app.notice.type.Timestamped
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.OffsetDateTime

/**
 * Id, the three flags and SourceId take their defaults when their keys are absent. Nullable fields
 * without defaults become null when absent. An explicit JSON null for a non-null defaulted field
 * fails parsing.
 */
@JsonClass(generateAdapter = true)
data class Notice(
  @Json(name = "Address") val address: String?,
  @Json(name = "AwardDetails") val awardDetails: String?,
  @Json(name = "Awarded") val awarded: OffsetDateTime?,
  @Json(name = "Closing") val closing: OffsetDateTime?,
  @Json(name = "ContactDetails") val contactDetails: String?,
  @Json(name = "Created") val created: OffsetDateTime?,
  @Json(name = "CustomerReference") val customerReference: String?,
  @Json(name = "Description") val description: String?,
  @Json(name = "DuplicateNotice") val duplicateNotice: Notice?,
  @Json(name = "DuplicateNoticeId") val duplicateNoticeId: Long?,
  @Json(name = "DuplicateNotices") val duplicateNotices: List<Notice>?,
  @Json(name = "Keywords") val keywords: String?,
  @Json(name = "Id") val id: Long = 0L,
  @Json(name = "IsAwarded") val isAwarded: Boolean = false,
  @Json(name = "IsCancelled") val isCancelled: Boolean = false,
  @Json(name = "IsFutureOpportunity") val isFutureOpportunity: Boolean = false,
  @Json(name = "Modified") val modified: OffsetDateTime?,
  @Json(name = "Published") val published: OffsetDateTime?,
  @Json(name = "NoticeHistory") val noticeHistory: List<NoticeHistory>?,
  @Json(name = "NoticeType") val noticeType: String?,
  @Json(name = "Reference") val reference: String?,
  @Json(name = "Regions") val regions: String?,
  @Json(name = "SearchData") val searchData: String?,
  @Json(name = "SeeAlso") val seeAlso: List<NoticeSeeAlso>?,
  @Json(name = "Source") val source: Source?,
  @Json(name = "SourceData") val sourceData: String?,
  @Json(name = "SourceId") val sourceId: Long = 0L,
  @Json(name = "Title") val title: String?,
  @Json(name = "TitleAddress") val titleAddress: String?
) : Timestamped {
  // timestamp returns the numeric id, not one of the date fields, so it is 0 whenever Id was
  // missing from the JSON.
  override val timestamp: Long
    get() = id
}
