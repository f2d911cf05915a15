/*
 * Ascending or descending sort direction; map finds an entry by its integer.
 */
package app.notice.sort

import com.squareup.moshi.Json

enum class SortOrder(val value: Int) {
    @Json(name = "Asc")
    ASC(0),
    @Json(name = "Desc")
    DESC(1);

    companion object {
        val map = values().associateBy { it.value }
    }
}
