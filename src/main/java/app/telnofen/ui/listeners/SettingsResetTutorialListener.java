/*
 * Makes the app's help tours show again when a settings entry is clicked. It wipes the preferences
 * file the showcase library uses to remember finished tours, then confirms with a snackbar.
 */
package app.telnofen.ui.listeners;

import android.content.Context;

import androidx.preference.Preference;

import app.telnofen.R;
import app.telnofen.ui.fragments.SettingsFragment;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

/**
 * A click listener that resets the help tutorial by clearing its stored preferences.
 *
 */
public final class SettingsResetTutorialListener implements Preference.OnPreferenceClickListener {
    /** Container fragment. */
    public final SettingsFragment settingsFragment;

    /**
     * Callback with a settings fragment.
     * @param settingsFragment container fragment
     */
    public SettingsResetTutorialListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Context helpContext = settingsFragment.getContext();
        // Clearing then applying empties every key in that file and writes it in the background,
        // so tours stored under ids such as help_notices count as unseen.
        helpContext
                .getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
        Snackbar.make(settingsFragment.requireView(), R.string.settings_reset_help_tutorial_complete, BaseTransientBottomBar.LENGTH_SHORT).show();
        // True tells the preference the click was handled.
        return true;
    }
}
