package app.telnofen.ui.listeners;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import app.telnofen.ui.fragments.SettingsFragment;

/**
 * A click listener that opens the privacy policy page.
 *
 */
public final class SettingsPrivacyListener implements Preference.OnPreferenceClickListener
{
    /** Container fragment. */
    public final SettingsFragment settingsFragment;

    /**
     * Callback with a settings fragment.
     *
     * @param settingsFragment container fragment
     */
    public SettingsPrivacyListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The intent names no target app, so it goes to whichever app handles viewing the link.
        final Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
        privacyIntent.setData(Uri.parse("https://provider.example/privacy"));
        settingsFragment.startActivity(privacyIntent);
        // Reports the click as handled once the intent has been handed off.
        return true;
    }
}
