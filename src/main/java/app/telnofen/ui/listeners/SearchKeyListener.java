package app.telnofen.ui.listeners;

import android.view.KeyEvent;
import android.view.View;

import app.telnofen.ui.fragments.SearchFragment;

/**
 * The key listener for the search fragment.
 *
 */
public final class SearchKeyListener implements View.OnKeyListener
{
    /** Container fragment. */
    public final SearchFragment searchFragment;

    /**
     * Callback with a fragment.
     *
     * @param searchFragment container fragment
     */
    public SearchKeyListener(SearchFragment searchFragment)
    {
        this.searchFragment = searchFragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean eventHandled = false;
        // Only the ENTER key-down event submits and is consumed. The key-up and all other keys
        // return false, so normal handling continues.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            searchFragment.submitSearch();
            eventHandled = true;
        }
        return eventHandled;
    }
}
