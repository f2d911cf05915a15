/*
 * Holds one required flag, read and written under the JSON key "EmailNotifications".
 */
package app.telnofen.model.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationPreferences(
    @Json(name = "EmailNotifications")
    val emailNotifications: Boolean,
)
