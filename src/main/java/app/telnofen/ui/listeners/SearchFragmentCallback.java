package app.telnofen.ui.listeners;

import app.telnofen.ui.fragments.SearchFragment;

/**
 * A callback that holds the search fragment.
 *
 */
public final class SearchFragmentCallback implements f.j.a.d.b_2
{
    /** Container fragment. */
    public final SearchFragment searchFragment;

    /**
     * Callback with a search fragment target.
     *
     * @param searchFragment container fragment
     */
    public SearchFragmentCallback(SearchFragment searchFragment) {
        // Keeps a reference to the fragment for as long as this callback stays reachable.
        this.searchFragment = searchFragment;
    }
}
