package app.telnofen.ui.listeners;

import android.view.View;

/**
 * A no-op click listener for the notices fragment.
 * <p>
 *     A shared instance implements the dummy object pattern. It is the fifth and final of five
 *     such listeners: the OK of the snackbar saying the search cannot be saved.
 * </p>
 *
 */
public final class NoticesSaveProfileNoOpClickListener implements View.OnClickListener
{
    /** A shared instance of this listener. */
    public static final NoticesSaveProfileNoOpClickListener INSTANCE = new NoticesSaveProfileNoOpClickListener();

    // empty constructor
    public NoticesSaveProfileNoOpClickListener() {}

    /**
     * Deliberately ignores the click; the shared stateless INSTANCE may be attached to several
     * views.
     */
    @Override
    public void onClick(View v) {
        /*
            do nothing
         */
    }
}
