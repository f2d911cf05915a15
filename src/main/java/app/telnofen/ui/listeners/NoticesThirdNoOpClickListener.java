package app.telnofen.ui.listeners;

import android.view.View;

/**
 * A no-op click listener for the notices fragment.
 * <p>
 *     A shared instance implements the dummy object pattern. It is the third of five such
 *     listeners.
 * </p>
 *
 */
public final class NoticesThirdNoOpClickListener implements View.OnClickListener
{
    /** A shared instance of this listener. */
    public static final NoticesThirdNoOpClickListener INSTANCE = new NoticesThirdNoOpClickListener();

    // empty constructor
    public NoticesThirdNoOpClickListener() {}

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
