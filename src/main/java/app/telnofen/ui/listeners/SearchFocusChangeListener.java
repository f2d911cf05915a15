package app.telnofen.ui.listeners;

import android.view.View;

import app.telnofen.ui.fragments.SearchFragment;

/**
 * The focus change listener for the search fragment.
 *
 */
public final class SearchFocusChangeListener implements View.OnFocusChangeListener
{
    /** Container fragment. */
    public final SearchFragment searchFragment;

    /**
     * Callback with a fragment.
     *
     * @param searchFragment container fragment
     */
    public SearchFocusChangeListener(SearchFragment searchFragment)
    {
        this.searchFragment = searchFragment;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Submits only when focus is lost, so leaving the search field commits the query. Gaining
        // focus does nothing.
        if (!hasFocus) {
            searchFragment.submitSearch();
        }
    }
}
