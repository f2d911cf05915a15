/*
 * Describes one subscription option read from JSON with capitalized keys. All six fields are
 * required. Its Timestamped value comes from the numeric id.
 */
package app.telnofen.model

import app.notice.type.Timestamped
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Subscription(
    @Json(name="Code")
    val code: String,
    @Json(name = "Description")
    val description: String,
    @Json(name = "Enabled")
    val enabled: Boolean,
    @Json(name = "Id")
    val id: Long,
    @Json(name = "Name")
    val name: String,
    @Json(name = "Subscribed")
    val subscribed: Boolean
) : Timestamped {
    /**
     * Returns the id rather than a time value, so anything ordering by timestamp orders
     * subscriptions by id.
     */
    override val timestamp: Long
        get() = id
}
