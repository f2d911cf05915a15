package app.telnofen.ui.listeners;

import android.content.DialogInterface;

/**
 * A click event listener to cancel notice details dialogs.
 *
 */
public final class NoticeDetailsCancelListener implements DialogInterface.OnClickListener
{
    /** A shared instance of this listener. */
    public static final NoticeDetailsCancelListener INSTANCE = new NoticeDetailsCancelListener();

    // empty constructor
    public NoticeDetailsCancelListener() {}

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Uses cancel rather than dismiss, so any cancel listener on the dialog also runs. The
        // button index is ignored.
        dialogInterface.cancel();
    }
}
