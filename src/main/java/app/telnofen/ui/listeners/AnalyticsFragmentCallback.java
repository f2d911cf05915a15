package app.telnofen.ui.listeners;

import app.telnofen.ui.fragments.AnalyticsFragment;

/**
 * A callback that holds the analytics fragment.
 *
 */
public final class AnalyticsFragmentCallback implements g.c.b.c.b0.e_2.b_2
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
}
