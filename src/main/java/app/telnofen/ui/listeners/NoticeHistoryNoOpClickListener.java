package app.telnofen.ui.listeners;

import android.view.View;

/**
 * A no-op click listener.
 * <p>
 *     A shared instance implements the dummy object pattern.
 * </p>
 *
 */
public final class NoticeHistoryNoOpClickListener implements View.OnClickListener
{
    /** A shared instance of this listener. */
    public static final NoticeHistoryNoOpClickListener INSTANCE = new NoticeHistoryNoOpClickListener();

    // empty constructor
    public NoticeHistoryNoOpClickListener() {}

    /**
     * Deliberately ignores the click; the shared INSTANCE holds no state, so any view may reuse
     * it.
     */
    @Override
    public void onClick(View v) {
        /*
            do nothing
         */
    }
}
