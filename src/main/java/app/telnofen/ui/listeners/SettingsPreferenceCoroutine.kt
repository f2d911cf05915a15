package app.telnofen.ui.listeners

import app.telnofen.client.NotificationBatchDataSource
import app.telnofen.model.api.NotificationPreferences
import app.telnofen.ui.fragments.SettingsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Coroutine called when the notification preference switch changes value. */
suspend fun settingsPreferenceCoroutine(fragment: SettingsFragment, value: Any) =
        withContext(Dispatchers.IO) {
          // The value must be a Boolean or the cast throws; it becomes the new
          // NotificationPreferences.
          NotificationBatchDataSource(fragment.mainActivity.okHttpClient).updatePreferences(NotificationPreferences(value as Boolean))
        }
