package app.telnofen.ui.listeners;

import android.view.View;

/**
 * A no-op click listener for the notices fragment.
 * <p>
 *     A shared instance implements the dummy object pattern. It is the second of five such
 *     listeners: the OK of the snackbar saying no notices are selected to merge.
 * </p>
 *
 */
public final class NoticesMergeNoOpClickListener implements View.OnClickListener
{
    /** A shared instance of this listener. */
    public static final NoticesMergeNoOpClickListener INSTANCE = new NoticesMergeNoOpClickListener();

    // empty constructor
    public NoticesMergeNoOpClickListener() {}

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
