/*
 * Opens the terms of service in an external viewer when its preference is clicked, starting a view
 * intent from the settings fragment.
 */
package app.telnofen.ui.listeners;

import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;

import app.telnofen.ui.fragments.SettingsFragment;

//
// click listener for the Terms of Service preference, opens our terms in a browser
//
public final class TermsLinkPreferenceListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/terms"));
        fragment.startActivity(browserIntent);
        // Returning true reports the click as handled to the preference framework.
        return true;
    }

    public TermsLinkPreferenceListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
