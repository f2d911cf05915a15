package app.telnofen.ui.listeners;

import android.view.View;

import app.telnofen.ui.fragments.SearchFragment;

/**
 * The click listener for the search fragment.
 *
 */
public final class SearchFragmentClickListener implements View.OnClickListener
{
    /** Container fragment. */
    public final SearchFragment searchFragment;

    /**
     * Callback with a fragment.
     *
     * @param searchFragment container fragment
     */
    public SearchFragmentClickListener(SearchFragment searchFragment)
    {
        this.searchFragment = searchFragment;
    }

    @Override
    public void onClick(View v) {
        // Any click on the attached view submits the search. The view itself is ignored, so one
        // instance can serve several views.
        searchFragment.submitSearch();
    }
}
