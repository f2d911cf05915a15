package app.telnofen.ui.listeners;

import android.view.View;

/**
 * A no-op click listener for the notices fragment.
 * <p>
 *     A shared instance implements the dummy object pattern. It is the third of five such
 *     listeners: the OK of the snackbar saying an XLS export has no data.
 * </p>
 *
 */
public final class NoticesXlsExportNoOpClickListener implements View.OnClickListener
{
    /** A shared instance of this listener. */
    public static final NoticesXlsExportNoOpClickListener INSTANCE = new NoticesXlsExportNoOpClickListener();

    // empty constructor
    public NoticesXlsExportNoOpClickListener() {}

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
