package app.telnofen.ui.listeners;

import android.content.DialogInterface;

/**
 * A click event listener to cancel notices input dialogs.
 *
 */
public final class NoticesCancelListener implements DialogInterface.OnClickListener
{
    /** A shared instance of this listener. */
    public static final NoticesCancelListener INSTANCE = new NoticesCancelListener();

    // empty constructor
    public NoticesCancelListener() {}

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Cancel, unlike dismiss, also runs the dialog's cancel listener. The button index is
        // ignored.
        dialogInterface.cancel();
    }
}
