/*
 * Notice statuses, each with a JSON name, an integer code and a string resource for its label.
 */
package app.telnofen.model.api

import androidx.annotation.Keep
import app.telnofen.R
import com.squareup.moshi.Json

@Keep
enum class NoticeStatus(val value: Int) {
    @Json(name = "All") ALL(0),
    @Json(name = "Open") OPEN(1),
    @Json(name = "Closed") CLOSED(2),
    @Json(name = "Awarded") AWARDED(3),
    @Json(name = "Cancelled") CANCELLED(4),
    @Json(name = "FutureOpportunity") FUTUREOPPORTUNITY(5);

    @Suppress("unused")
    companion object {
        /**
         * Looks up a constant by integer code; for example, map[3] is AWARDED, and an unknown code
         * gives null.
         */
        val map = values().associateBy(NoticeStatus::value)

        /**
         * The when covers every constant with no else branch, so adding a constant without a label
         * stops compilation.
         */
        fun getLabelResource(status: NoticeStatus): Int {
            return when (status){
                ALL -> R.string.status_all
                OPEN -> R.string.status_open
                CLOSED -> R.string.status_closed
                AWARDED -> R.string.status_awarded
                CANCELLED -> R.string.status_cancelled
                FUTUREOPPORTUNITY -> R.string.status_future_opportunity
            }
        }
    }
}
