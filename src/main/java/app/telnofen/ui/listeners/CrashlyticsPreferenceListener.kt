/*
 * A single shared listener that switches Crashlytics collection to the preference's new value
 * before the preference stores it.
 */
package app.telnofen.ui.listeners

import androidx.preference.Preference
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Listener for toggling a Firebase data collection option. */
object CrashlyticsPreferenceListener : Preference.OnPreferenceChangeListener {
  override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
    // newValue must be a Boolean; returning true lets the preference store it.
    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(newValue as Boolean)
    return true
  }
}
