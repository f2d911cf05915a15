package app.telnofen.ui.listeners;

import android.content.DialogInterface;

import app.telnofen.ui.fragments.NoticeDetailsFragment;

/**
 * A click event listener for notice details dialogs.
 * <p>
 *     Coroutine is launched using the structured concurrency paradigm.
 * </p>
 */
public final class NoticeDetailsDialogListener implements DialogInterface.OnClickListener
{
    /** Container fragment. */
    public final NoticeDetailsFragment noticeDetailsFragment;

    /**
     * Callback with a fragment.
     *
     * @param noticeDetailsFragment container fragment
     */
    public NoticeDetailsDialogListener(NoticeDetailsFragment noticeDetailsFragment)
    {
        this.noticeDetailsFragment = noticeDetailsFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Launches the dialog coroutine with the fragment as its scope, per the class note, and
        // hands it both the dialog and the fragment. The button index is ignored.
        b.a.a.a.v0.m.k1.c_2.S(
                noticeDetailsFragment,
                null,
                null,
                new NoticeDialogCoroutine(dialogInterface, noticeDetailsFragment, null),
                3,
                null
        );
    }
}
