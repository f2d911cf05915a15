/*
 * Sort keys for notices: the Json names give the JSON form, and map turns an integer value back
 * into its constant.
 */
package app.telnofen.model.api

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
enum class NoticeSorting(val value: Int) {

    @Json(name = "Id")
    ID(0), @Json(name = "Title")
    TITLE(1), @Json(name = "Closing")
    CLOSING(2), @Json(name = "Awarded")
    AWARDED(3), @Json(name = "Reference")
    REFERENCE(4);

    companion object {
        val map = values().associateBy(NoticeSorting::value)
    }
}
