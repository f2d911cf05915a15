// Stand-in for Play Billing's Kotlin extensions (billing-ktx): the product query as a suspend call.
package com.android.billingclient.api

/**
 * This never suspends here, whereas the library awaits Play's answer.
 */
suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    lookUpSkuDetails(params)
