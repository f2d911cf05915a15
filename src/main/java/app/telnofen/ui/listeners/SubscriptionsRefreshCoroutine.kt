package app.telnofen.ui.listeners

import app.telnofen.ui.fragments.SubscriptionsFragment

/** Coroutine called to refresh the subscriptions data source. */
suspend fun subscriptionsRefreshCoroutine(fragment: SubscriptionsFragment) {
  // No dispatcher switch here, so this runs on the caller's context.
  fragment.mainActivity.subscriptions.refresh()
}
