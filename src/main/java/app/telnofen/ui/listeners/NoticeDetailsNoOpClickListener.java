package app.telnofen.ui.listeners;

import android.view.View;

/**
 * A no-op click listener for the notice details fragment.
 * <p>
 *     A shared instance implements the dummy object pattern.
 * </p>
 *
 */
public final class NoticeDetailsNoOpClickListener implements View.OnClickListener
{
    /** A shared instance of this listener. */
    public static final NoticeDetailsNoOpClickListener INSTANCE = new NoticeDetailsNoOpClickListener();

    // empty constructor
    public NoticeDetailsNoOpClickListener() {}

    /**
     * Deliberately ignores the click; since it holds no state, the shared INSTANCE serves every
     * view.
     */
    @Override
    public void onClick(View v) {
        /*
            do nothing
         */
    }
}
