/*
 * Holds a search query saved under an id and a name, mapped to JSON with capitalized keys. The
 * secondary constructor copies the eleven query fields from a SearchQuery and adds the id and
 * name. toSearchQuery copies those same fields back and drops the id and name. The id also serves
 * as the Timestamped value.
 */
package app.telnofen.model

import app.notice.type.Timestamped
import app.notice.sort.SortOrder
import app.telnofen.model.api.NoticeSorting
import app.telnofen.model.api.NoticeStatus
import app.telnofen.model.api.SearchQuery
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SavedSearchQuery(
    @Json(name = "Count") val count: Int,
    @Json(name = "Direction") val direction: SortOrder,
    @Json(name = "Favourites") val favourites: Boolean,
    @Json(name = "Id") var id: Long,
    @Json(name = "Name") var name: String?,
    @Json(name = "NoticeStatus") val noticeStatus: NoticeStatus,
    @Json(name = "NoticeType") val noticeType: String?,
    @Json(name = "NotificationBatchId") var notificationBatchId: Long,
    @Json(name = "Offset") var offset: Int,
    @Json(name = "OrderBy") val orderBy: NoticeSorting,
    @Json(name = "Region") val region: String?,
    @Json(name = "SummaryOnly") val summaryOnly: Boolean,
    @Json(name = "Text") val text: String?,
) : Timestamped {
    /**
     * The timestamp is just the id, so anything ordering by timestamp orders by id, and
     * reassigning id moves the entry.
     */
    override val timestamp: Long
        get() = id

    /**
     * The name must be non-null here, even though the property itself allows null when read from
     * JSON.
     */
    constructor(searchQuery: SearchQuery, id: Long, name: String) : this(
        count = searchQuery.count,
        direction = searchQuery.direction,
        favourites = searchQuery.favourites,
        id = id,
        name = name,
        noticeStatus = searchQuery.noticeStatus,
        noticeType = searchQuery.noticeType,
        notificationBatchId = searchQuery.notificationBatchId,
        offset = searchQuery.offset,
        orderBy = searchQuery.orderBy,
        region = searchQuery.region,
        summaryOnly = searchQuery.summaryOnly,
        text = searchQuery.text,
    )

    /**
     * A round trip through this method loses the id and name, because SearchQuery receives only
     * the eleven query fields.
     */
    fun toSearchQuery() = SearchQuery(
        count = count,
        direction = direction,
        favourites = favourites,
        noticeStatus = noticeStatus,
        noticeType = noticeType,
        notificationBatchId = notificationBatchId,
        offset = offset,
        orderBy = orderBy,
        region = region,
        summaryOnly = summaryOnly,
        text = text,
    )
}
