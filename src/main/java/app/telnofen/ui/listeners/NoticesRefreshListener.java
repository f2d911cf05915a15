package app.telnofen.ui.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telnofen.ui.fragments.NoticesFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * An event listener for refreshing the contents of the notices fragment.
 * <p>
 *     Coroutine is launched using the structured concurrency paradigm.
 * </p>
 *
 */
public final class NoticesRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    /** Container fragment. */
    public final NoticesFragment noticesFragment;

    /**
     * Callback with a fragment.
     *
     * @param noticesFragment container fragment
     */
    public NoticesRefreshListener(NoticesFragment noticesFragment)
    {
        this.noticesFragment = noticesFragment;
    }

    @Override
    public void onRefresh() {
        // Each swipe launches a new view coroutine with the fragment as its scope.
        BuildersKt.launch(noticesFragment, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NoticesRefreshCoroutine(noticesFragment, null));
    }
}
