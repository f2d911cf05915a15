/*
 * Login data for JSON: email, password and token may be null, but noticeSystem is required, under
 * capitalized keys.
 */
package app.telnofen.model.api

import app.telnofen.model.NoticeSystem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginCredentials (
    @Json(name = "Email")
    val email: String?,

    @Json(name = "NoticeSystem")
    val noticeSystem: NoticeSystem,

    @Json(name = "Password")
    val password: String?,

    @Json(name = "Token")
    val token: String?
)
