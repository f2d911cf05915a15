package app.telnofen.ui.listeners

import app.telnofen.client.NoticeDataSource
import app.telnofen.ui.fragments.SettingsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Coroutine called when the notification opt in switch changes value. */
suspend fun settingsNotificationCoroutine(fragment: SettingsFragment, value: Any) =
    withContext(Dispatchers.IO) {
      val dataSource = NoticeDataSource(fragment.mainActivity.okHttpClient, fragment.mainActivity.noticeCache)

      // The value must be a Boolean or the cast throws; true registers the Firebase token for
      // lastLoginHint, false deregisters it.
      if (value as Boolean) dataSource.registerFirebaseToken(fragment.mainActivity.lastLoginHint) else dataSource.deregisterFirebaseToken(fragment.mainActivity.lastLoginHint)
    }
