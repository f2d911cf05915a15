package app.telnofen.ui.listeners

import androidx.preference.Preference

/** Listener for toggling a Firebase data collection option. */
object BooleanPreferenceListener : Preference.OnPreferenceChangeListener {
  override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
    // newValue must be a Boolean; returning true lets the preference store it.
    g.c.d.p.i_2.a().d(newValue as Boolean)
    return true
  }
}
