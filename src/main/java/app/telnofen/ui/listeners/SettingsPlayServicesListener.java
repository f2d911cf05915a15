package app.telnofen.ui.listeners;

import android.app.Dialog;

import androidx.preference.Preference;

import app.telnofen.ui.fragments.SettingsFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * A click listener that shows a services dialog, if one is returned.
 *
 */
public final class SettingsPlayServicesListener implements Preference.OnPreferenceClickListener
{
    /** Container fragment. */
    public final SettingsFragment settingsFragment;

    /**
     * Callback with a settings fragment.
     *
     * @param settingsFragment container fragment
     */
    public SettingsPlayServicesListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final GoogleApiAvailability googleApiAvailability
                = GoogleApiAvailability.getInstance();
        final Dialog playDialog =
                googleApiAvailability.getErrorDialog(settingsFragment.mainActivity, ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, 9000);
        // A null result means there is no dialog to show.
        if (playDialog != null) {
            playDialog.show();
        }
        // The click counts as handled whether or not a dialog was shown.
        return true;
    }
}
