package app.telnofen.ui.listeners;

import androidx.preference.Preference;

import app.telnofen.ui.fragments.SettingsFragment;

//
// change listener for our preferences
//
public final class SettingsPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;

    /**
     * Whichever preference this listener is attached to, the new value goes to the coroutine
     * unchanged.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        //
        // launch a coroutine in the fragment's scope to handle the new value
        //
        b.a.a.a.v0.m.k1.c_2.S(fragment, null, null, new SettingsNotificationCoroutine(fragment, newValue, null), 3, null);
        // Returning true lets the preference library store newValue right away, without waiting
        // for the launched work.
        return true; // we always persist our state
    }

    public SettingsPreferenceChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
