package app.telnofen.model.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Subscription purchase details, serialized as JSON.
 */

@JsonClass(generateAdapter = true)
data class AndroidPurchase(
    @Json(name = "PurchaseToken")
    val purchaseToken: String?,

    @Json(name = "SubscriptionCode")
    val subscriptionCode: String?
)
