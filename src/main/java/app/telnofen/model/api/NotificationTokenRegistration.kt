/*
 * Carries one token, which may be null, under the JSON key "Token".
 */
package app.telnofen.model.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationTokenRegistration(
    @Json(name = "Token")
    val token: String?,
)
