/*
 * Holds three count maps from a search response, decoded from JSON through Moshi and passed
 * between Android components as a Parcelable. The parcel constructor starts with empty maps and
 * fills them in the same order that writeToParcel writes them, and CREATOR routes unparceling
 * through that constructor.
 */
package app.telnofen.model.api

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class SearchStatistics(
        @param:Json(name = "NoticesClosingPerYear") var noticesClosingPerYear: Map<Int, Int>,
        @param:Json(name = "NoticesPerSource") var noticesPerSource: Map<String, Int>,
        @param:Json(name = "WordCloud") var wordCloud: Map<String, Int>
) : Parcelable {
    // The maps must be mutable so that readMap can fill them.
    constructor(parcel: Parcel) : this(
            mutableMapOf<Int, Int>(),
            mutableMapOf<String, Int>(),
            mutableMapOf<String, Int>()) {
        // A Parcel stores the three maps one after another with no names, so these reads must keep
        // the write order of writeToParcel; swapping two lines would load, for example, the
        // per-source counts into noticesClosingPerYear.
        parcel.readMap(noticesClosingPerYear, Map::class.java.classLoader)
        parcel.readMap(noticesPerSource, Map::class.java.classLoader)
        parcel.readMap(wordCloud, Map::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        // With a null parcel these calls write nothing at all.
        parcel?.writeMap(noticesClosingPerYear)
        parcel?.writeMap(noticesPerSource)
        parcel?.writeMap(wordCloud)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SearchStatistics> {
        override fun createFromParcel(parcel: Parcel): SearchStatistics {
            return SearchStatistics(parcel)
        }

        override fun newArray(size: Int): Array<SearchStatistics?> {
            return arrayOfNulls(size)
        }
    }
}
