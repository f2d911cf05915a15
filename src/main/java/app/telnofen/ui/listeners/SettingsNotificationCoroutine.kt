package app.telnofen.ui.listeners

import app.telnofen.client.NoticeDataSource
import app.telnofen.ui.fragments.SettingsFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Coroutine called when the notification opt in switch changes value. */
suspend fun settingsNotificationCoroutine(fragment: SettingsFragment, value: Any) =
    withContext(Dispatchers.IO) {
      val dataSource = NoticeDataSource(fragment.mainActivity.okHttpClient, fragment.mainActivity.noticeCache)

      // The value must be a Boolean or the cast throws; true registers the Firebase token, false
      // deregisters it.
      if (value as Boolean) dataSource.registerFirebaseToken(fragment.mainActivity.firebaseToken) else dataSource.deregisterFirebaseToken(fragment.mainActivity.firebaseToken)
    }

/**
 * settingsNotificationCoroutine as the block SettingsPreferenceChangeListener launches. Java passes
 * a null completion: launch gives the coroutine its own.
 */
class SettingsNotificationCoroutine(private val fragment: SettingsFragment, private val value: Any, @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?) :
    suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = settingsNotificationCoroutine(fragment, value)
}
