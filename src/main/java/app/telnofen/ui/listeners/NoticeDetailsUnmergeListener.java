/*
 * Dialog listener that starts UnmergeNoticeCoroutine on each click, using the notice details
 * fragment, which must implement CoroutineScope, as the launch receiver; the job is a child of
 * that scope and is cancelled with it.
 */
package app.telnofen.ui.listeners;

import android.content.DialogInterface;

import app.telnofen.ui.fragments.NoticeDetailsFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * A click event listener for notice details dialogs.
 * <p>
 *     Coroutine is launched using the structured concurrency paradigm.
 * </p>
 */
public final class NoticeDetailsUnmergeListener implements DialogInterface.OnClickListener
{
    /** Container fragment. */
    public final NoticeDetailsFragment noticeDetailsFragment;

    /**
     * Callback with a fragment.
     *
     * @param noticeDetailsFragment container fragment
     */
    public NoticeDetailsUnmergeListener(NoticeDetailsFragment noticeDetailsFragment)
    {
        // The fragment is kept for the listener's life, and each click launches a new coroutine,
        // so two clicks start two jobs.
        this.noticeDetailsFragment = noticeDetailsFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Launches the dialog coroutine with the fragment as its scope, per the class note, and
        // hands it both the dialog and the fragment. The button index is ignored.
        BuildersKt.launch(
                noticeDetailsFragment,
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new UnmergeNoticeCoroutine(dialogInterface, noticeDetailsFragment, null)
        );
    }
}
