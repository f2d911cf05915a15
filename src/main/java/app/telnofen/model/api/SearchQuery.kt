/*
 * Describes one notice search request: paging, sort order and filters, with a Moshi JSON name on
 * each property. It can be passed between Android components as a Parcelable, which writes and
 * reads the fields one by one in a single fixed order. A default query is built from two stored
 * preferences. Two checks report whether any filter is set, one for searching and one for saving.
 */
package app.telnofen.model.api

import android.content.SharedPreferences
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.notice.sort.SortOrder
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class SearchQuery(
    @Json(name = "Count") val count: Int,
    @Json(name = "Direction") val direction: SortOrder,
    @Json(name = "Favourites") var favourites: Boolean,
    @Json(name = "NoticeStatus") var noticeStatus: NoticeStatus,
    @Json(name = "NoticeType") var noticeType: String?,
    @Json(name = "NotificationBatchId") var notificationBatchId: Long,
    @Json(name = "Offset") var offset: Int,
    @Json(name = "OrderBy") val orderBy: NoticeSorting,
    @Json(name = "Region") var region: String?,
    @Json(name = "SummaryOnly") val summaryOnly: Boolean,
    @Json(name = "Text") var text: String?
) : Parcelable {

    // True when at least one filter narrows the search.
    fun canSearch(): Boolean =
            !(
                    text.isNullOrBlank() && noticeType.isNullOrBlank() && region.isNullOrBlank()
                            && noticeStatus == NoticeStatus.ALL && notificationBatchId == 0L
                            && !favourites
                    )

    /**
     * Same test as canSearch but without notificationBatchId. With every other filter empty and
     * notificationBatchId 5, canSearch is true and canSave is false.
     */
    fun canSave(): Boolean =
            !(
                    text.isNullOrBlank() && noticeType.isNullOrBlank() && region.isNullOrBlank()
                            && noticeStatus == NoticeStatus.ALL && !favourites
                    )

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the reading order in the Parcel constructor. Booleans go as
     * 1 or 0 and enums as their value ints. A null dest writes nothing.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeInt(count)
        dest?.writeInt(direction.value)
        dest?.writeInt(if (favourites) 1 else 0)
        dest?.writeInt(noticeStatus.value)
        dest?.writeString(noticeType)
        dest?.writeLong(notificationBatchId)
        dest?.writeInt(offset)
        dest?.writeInt(orderBy.value)
        dest?.writeString(region)
        dest?.writeInt(if (summaryOnly) 1 else 0)
        dest?.writeString(text)
    }

    /**
     * Reads in writeToParcel's order. A value int with no entry in its map makes !! throw.
     */
    constructor(parcel: Parcel) : this(
        count = parcel.readInt(),
        direction = SortOrder.map[parcel.readInt()]!!,
        favourites = parcel.readInt() == 1,
        noticeStatus = NoticeStatus.map[parcel.readInt()]!!,
        noticeType = parcel.readString(),
        notificationBatchId = parcel.readLong(),
        offset = parcel.readInt(),
        orderBy = NoticeSorting.map[parcel.readInt()]!!,
        region = parcel.readString(),
        summaryOnly = parcel.readInt() == 1,
        text = parcel.readString()
    )

    companion object CREATOR : Parcelable.Creator<SearchQuery> {
        override fun createFromParcel(parcel: Parcel): SearchQuery {
            return SearchQuery(parcel)
        }

        override fun newArray(size: Int): Array<SearchQuery?> {
            return arrayOfNulls(size)
        }

        // With download_all_notices on, count is 0, otherwise 20. summaryOnly is the inverse of
        // download_full_notices. The query starts at offset 0 with open notices sorted by CLOSING
        // ascending.
        fun fromPreferences(sharedPreferences: SharedPreferences): SearchQuery {
            return SearchQuery(
                if (sharedPreferences.getBoolean("download_all_notices", false)) 0 else 20,
                SortOrder.ASC,
                false,
                NoticeStatus.OPEN,
                null,
                0L,
                0,
                NoticeSorting.CLOSING,
                null,
                !sharedPreferences.getBoolean("download_full_notices", false),
                null
            )
        }
    }
}
