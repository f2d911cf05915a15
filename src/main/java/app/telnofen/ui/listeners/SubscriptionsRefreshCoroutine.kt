package app.telnofen.ui.listeners

import app.telnofen.ui.fragments.SubscriptionsFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Coroutine called to refresh the subscriptions data source. */
suspend fun subscriptionsRefreshCoroutine(fragment: SubscriptionsFragment) {
  // No dispatcher switch here, so this runs on the caller's context.
  fragment.mainActivity.subscriptions.refresh()
}

/**
 * subscriptionsRefreshCoroutine as the block SubscriptionsRefreshListener launches. Java passes a
 * null completion: launch gives the coroutine its own.
 */
class SubscriptionsRefreshCoroutine(private val fragment: SubscriptionsFragment, @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?) :
  suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = subscriptionsRefreshCoroutine(fragment)
}
