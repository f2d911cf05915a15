/*
 * Holds a count, a sort direction and a mutable offset, and can be sent both as JSON and through
 * an Android Parcel.
 */
package app.telnofen.model.api

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.notice.sort.SortOrder
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class NotificationBatchQuery(
    @Json(name = "Count")
    val count: Int,

    @Json(name = "Direction")
    val direction: SortOrder,

    @Json(name = "Offset")
    var offset: Int
) : Parcelable {

    /**
     * Must read in the same order writeToParcel writes: count, direction code, offset. A direction
     * code missing from SortOrder.map makes the !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        SortOrder.map[parcel.readInt()]!!,
        parcel.readInt()
    )

    /**
     * Writes nothing when the parcel is null.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeInt(count)
        parcel?.writeInt(direction.value)
        parcel?.writeInt(offset)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcelable lookup can find it.
     */
    companion object CREATOR : Parcelable.Creator<NotificationBatchQuery> {
        override fun createFromParcel(parcel: Parcel): NotificationBatchQuery {
            return NotificationBatchQuery(parcel)
        }

        override fun newArray(size: Int): Array<NotificationBatchQuery?> {
            return arrayOfNulls(size)
        }
    }
}
