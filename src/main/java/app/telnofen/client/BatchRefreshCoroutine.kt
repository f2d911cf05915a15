/*
 * Forwards each call to the held batch source's refresh, adding nothing.
 */
package app.telnofen.client

/**
 * Lets callers run the source's refresh by calling the instance like a function.
 */
class BatchRefreshCoroutine(private val source: NotificationBatchDataSource) {

    suspend operator fun invoke() {
        source.refresh()
    }

}
