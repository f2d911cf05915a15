package app.telnofen.ui.listeners;

import androidx.preference.Preference;

import app.telnofen.R;
import app.telnofen.ui.fragments.SettingsFragment;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

/**
 * A listener that shows a snackbar to indicate the setting was enabled.
 *
 */
public final class SettingsEnableSnackbarListener implements Preference.OnPreferenceChangeListener {
    /** Container fragment. */
    public final SettingsFragment settingsFragment;

    /**
     * Callback with a settings fragment.
     * @param settingsFragment container fragment
     */
    public SettingsEnableSnackbarListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Shows the same confirmation for every change, whatever newValue is.
        Snackbar.make(settingsFragment.requireView(), R.string.settings_enable_debtorhub_complete, BaseTransientBottomBar.LENGTH_LONG).show();
        // Returning true lets the preference store the new value.
        return true;
    }
}
