/*
 * Holds the subscriptions endpoint as a compile-time constant, which Kotlin inlines at each use.
 */
package app.telnofen.client

object Urls {
    const val SUBSCRIPTION_URL = "https://telnofen.app/api/v1/Subscriptions"
}
