package app.telnofen.ui.listeners;

import androidx.annotation.NonNull;

import app.telnofen.R;
import app.telnofen.ui.fragments.AnalyticsFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * A callback that holds the analytics fragment.
 *
 */
public final class AnalyticsFragmentCallback implements TabLayoutMediator.TabConfigurationStrategy
{
    /** Container fragment. */
    public final AnalyticsFragment analyticsFragment;

    /**
     * Callback with an analytics fragment target.
     *
     * @param analyticsFragment container fragment
     */
    public AnalyticsFragmentCallback(final AnalyticsFragment analyticsFragment) {
        // Keeps a reference to the fragment for as long as this callback stays reachable.
        this.analyticsFragment = analyticsFragment;
    }

    /** Names the pages in GraphFragment's order: closing year, source, word cloud. */
    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        switch (position) {
            case 0:
                tab.setText(R.string.analytics_year);
                break;
            case 1:
                tab.setText(R.string.analytics_source);
                break;
            default:
                tab.setText(R.string.analytics_word_cloud);
                break;
        }
    }
}
