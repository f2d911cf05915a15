package app.telnofen.ui.listeners;

import android.view.View;

/**
 * A no-op click listener for the notices fragment.
 * <p>
 *     A shared instance implements the dummy object pattern. It is the fourth of five such
 *     listeners: the OK of the snackbar saying an XLSX export has no data.
 * </p>
 *
 */
public final class NoticesXlsxExportNoOpClickListener implements View.OnClickListener
{
    /** A shared instance of this listener. */
    public static final NoticesXlsxExportNoOpClickListener INSTANCE = new NoticesXlsxExportNoOpClickListener();

    // empty constructor
    public NoticesXlsxExportNoOpClickListener() {}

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
