/*
 * Holds a subscription source; invoking the instance suspends until that source's refresh returns.
 */
package app.telnofen.client

class SubscriptionRefreshCoroutine(private val source: SubscriptionDataSource) {
    /**
     * Lets the object be called like a function to refresh the source.
     */
    suspend operator fun invoke() {
        source.refresh()
    }
}
