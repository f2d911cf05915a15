package app.telnofen.ui.listeners;

import android.view.View;

/**
 * A no-op click listener for the notices fragment.
 * <p>
 *     A shared instance implements the dummy object pattern. It is the first of five such
 *     listeners: the OK of the snackbar saying a CSV export has no data.
 * </p>
 *
 */
public final class NoticesCsvExportNoOpClickListener implements View.OnClickListener
{
    /** A shared instance of this listener. */
    public static final NoticesCsvExportNoOpClickListener INSTANCE = new NoticesCsvExportNoOpClickListener();

    // empty constructor
    public NoticesCsvExportNoOpClickListener() {}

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
