/*
 * Lists four notice-system choices; JSON uses each @Json name, not value.
 */
package app.telnofen.model

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
enum class NoticeSystem(val value: Int) {
    @Json(name = "None") NONE(0),
    @Json(name = "TelnoFen") TELNOFEN(1),
    @Json(name = "DebtorHub") DEBTORHUB(2),
    @Json(name = "Both") BOTH(3)
}
