/*
 * Pushes a changed notification switch value through a freshly built batch data source around the
 * main activity's OkHttp client, on the IO dispatcher, and wraps that work as a suspend function
 * type that Java can launch.
 */
package app.telnofen.ui.listeners

import app.telnofen.client.NotificationBatchDataSource
import app.telnofen.model.api.NotificationPreferences
import app.telnofen.ui.fragments.SettingsFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Coroutine called when the notification preference switch changes value. */
suspend fun updateEmailNotifications(fragment: SettingsFragment, value: Any) =
        withContext(Dispatchers.IO) {
          // The value must be a Boolean or the cast throws; it becomes the new
          // NotificationPreferences.
          NotificationBatchDataSource(fragment.mainActivity.okHttpClient).updatePreferences(NotificationPreferences(value as Boolean))
        }

/**
 * updateEmailNotifications as the block EmailNotificationsChangeListener launches. Java passes a null
 * completion: launch gives the coroutine its own.
 */
class EmailNotificationsCoroutine(private val fragment: SettingsFragment, private val value: Any, @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?) :
    suspend (CoroutineScope) -> Unit {
  /**
   * Each invoke sends the value captured at construction, so launching one instance twice repeats
   * the same update.
   */
  override suspend fun invoke(scope: CoroutineScope) = updateEmailNotifications(fragment, value)
}
