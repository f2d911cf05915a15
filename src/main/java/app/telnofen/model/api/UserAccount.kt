package app.telnofen.model.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Holds a user account decoded from JSON. Email, the name fields and subscriptions may be absent
 * or null. emailNotifications, roles and token must be present and non-null, or
 * UserAccountJsonAdapter throws.
 */
@JsonClass(generateAdapter = true)
data class UserAccount(
  @Json(name = "Email") val email: String?,
  @Json(name = "EmailNotifications") val emailNotifications: Boolean,
  @Json(name = "FamilyName") val familyName: String?,
  @Json(name = "FullName") val fullName: String?,
  @Json(name = "GivenName") val givenName: String?,
  @Json(name = "Roles") val roles: List<String>,
  @Json(name = "Subscriptions") val subscriptions: List<String>?,
  @Json(name = "Token") val token: String
)
