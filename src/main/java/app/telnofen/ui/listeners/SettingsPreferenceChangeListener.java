package app.telnofen.ui.listeners;

import androidx.preference.Preference;

import app.telnofen.ui.fragments.SettingsFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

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
        BuildersKt.launch(fragment, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsNotificationCoroutine(fragment, newValue, null));
        // Returning true lets the preference library store newValue right away, without waiting
        // for the launched work.
        return true; // we always persist our state
    }

    public SettingsPreferenceChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
