/*
 * Passes the analytics switch's new value to both Firebase Performance collection and the
 * activity's analytics collection, then accepts the change.
 */
package app.telnofen.ui.listeners

import androidx.preference.Preference
import app.telnofen.ui.fragments.SettingsFragment
import com.google.firebase.perf.FirebasePerformance

/** Listener for controlling the diagnostics analytics option. */
class AnalyticsPreferenceListener(private val fragment: SettingsFragment) :
    Preference.OnPreferenceChangeListener {
  override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
    // The cast throws if the preference delivers anything other than a Boolean.
    val allowAnalytics = newValue as Boolean

    FirebasePerformance.getInstance().isPerformanceCollectionEnabled = allowAnalytics
    fragment.mainActivity.analytics?.setAnalyticsCollectionEnabled(allowAnalytics)

    // Returning true lets the preference store the new value.
    return true
  }
}
