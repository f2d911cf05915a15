/*
 * View click listener that starts UnmergeSelectedNoticesCoroutine for a fixed set of notice ids;
 * the caller's scope supplies the parent job and context, so its cancellation decides when the
 * undo stops.
 */
package app.telnofen.ui.listeners;

import android.view.View;

import app.telnofen.ui.fragments.NoticesFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;

/**
 * A click listener for the notices fragment that launches a coroutine on the given scope.
 * <p>
 *     Coroutine is launched using the structured concurrency paradigm.
 * </p>
 *
 */
public final class NoticesUndoMergeClickListener implements View.OnClickListener
{
    /** The parent coroutine's scope. */
    public final CoroutineScope scope;

    /** Container fragment. */
    public final NoticesFragment noticesFragment;

    /** The notice IDs passed to the coroutine. */
    public final long[] ids;

    /**
     * Callback with a fragment.
     *
     * @param scope the parent coroutine's scope
     * @param noticesFragment container fragment
     * @param ids the notice IDs
     */
    public NoticesUndoMergeClickListener(CoroutineScope scope, NoticesFragment noticesFragment, long[] ids) {
        // Neither argument is checked: a null or empty ids array is stored and later handed to the
        // coroutine as is.
        this.scope = scope;
        this.noticesFragment = noticesFragment;
        this.ids = ids;
    }

    /**
     * Each click, repeated or not, launches a new coroutine with the same ids.
     */
    @Override
    public void onClick(View v) {
        // Launches in the supplied scope rather than the fragment's. The constructor keeps the
        // caller's ids array without copying it.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UnmergeSelectedNoticesCoroutine(noticesFragment, ids, null));
    }
}
