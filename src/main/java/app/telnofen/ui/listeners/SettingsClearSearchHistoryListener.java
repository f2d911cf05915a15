/*
 * Erases the saved recent search queries when a settings entry is clicked, then confirms with a
 * short snackbar. It reaches those queries through the platform's recent-suggestions helper,
 * naming the app's suggestions provider by its authority.
 */
package app.telnofen.ui.listeners;

import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

import androidx.preference.Preference;

import app.telnofen.R;
import app.telnofen.ui.fragments.SettingsFragment;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

/**
 * A click listener that clears search history.
 *
 */
public final class SettingsClearSearchHistoryListener implements Preference.OnPreferenceClickListener
{
    /** Container fragment. */
    public final SettingsFragment settingsFragment;

    /**
     * Callback with a settings fragment.
     *
     * @param settingsFragment container fragment
     */
    public SettingsClearSearchHistoryListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The authority string must equal the provider's declared authority, since the helper
        // builds its content address from it.
        final SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
                settingsFragment.getActivity(),
                "app.telnofen.search.SearchSuggestionsProvider",
                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES
        );
        suggestions.clearHistory();
        Snackbar.make(settingsFragment.requireView(), R.string.settings_clear_search_history_complete, BaseTransientBottomBar.LENGTH_SHORT).show();
        // Returning true marks the click as handled.
        return true;
    }
}
