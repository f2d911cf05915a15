package app.telnofen.ui.listeners;

import android.view.View;

/**
 * A no-op click listener for the search fragment.
 * <p>
 *     A shared instance implements the dummy object pattern.
 * </p>
 *
 */
public final class SearchNoOpClickListener implements View.OnClickListener
{
    /** A shared instance of this listener. */
    public static final SearchNoOpClickListener INSTANCE = new SearchNoOpClickListener();

    // empty constructor
    public SearchNoOpClickListener() {}

    /**
     * Deliberately ignores the click; the stateless INSTANCE can be attached to any number of
     * views.
     */
    @Override
    public void onClick(View v) {
        /*
            do nothing
         */
    }
}
