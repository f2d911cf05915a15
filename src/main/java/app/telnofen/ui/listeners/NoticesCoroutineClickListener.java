package app.telnofen.ui.listeners;

import android.view.View;

import app.telnofen.ui.fragments.NoticesFragment;

/**
 * A click listener for the notices fragment that launches a coroutine on the given scope.
 * <p>
 *     Coroutine is launched using the structured concurrency paradigm.
 * </p>
 *
 */
public final class NoticesCoroutineClickListener implements View.OnClickListener
{
    /** The parent coroutine's scope. */
    public final j.a.b0 scope;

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
    public NoticesCoroutineClickListener(j.a.b0 scope, NoticesFragment noticesFragment, long[] ids) {
        this.scope = scope;
        this.noticesFragment = noticesFragment;
        this.ids = ids;
    }

    @Override
    public void onClick(View v) {
        // Launches in the supplied scope rather than the fragment's. The constructor keeps the
        // caller's ids array without copying it.
        b.a.a.a.v0.m.k1.c_2.S(scope, null, null, new MergeSelectedNoticesCoroutine(noticesFragment, ids, null), 3, null);
    }
}
