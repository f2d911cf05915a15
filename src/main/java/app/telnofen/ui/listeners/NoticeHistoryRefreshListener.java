package app.telnofen.ui.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telnofen.ui.fragments.NoticeHistoryFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * An event listener for refreshing the contents of the notice history fragment.
 * <p>
 *     Coroutine is launched using the structured concurrency paradigm.
 * </p>
 *
 */
public final class NoticeHistoryRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    /** Container fragment. */
    public final NoticeHistoryFragment noticeHistoryFragment;

    /**
     * Callback with a fragment.
     *
     * @param noticeHistoryFragment container fragment
     */
    public NoticeHistoryRefreshListener(NoticeHistoryFragment noticeHistoryFragment)
    {
        this.noticeHistoryFragment = noticeHistoryFragment;
    }

    @Override
    public void onRefresh() {
        // Each swipe launches a fresh view coroutine with the fragment as its scope. The refresh
        // indicator is not stopped here, so any change to it has to happen elsewhere.
        BuildersKt.launch(
                noticeHistoryFragment,
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new NoticeHistoryRefreshCoroutine(
                        noticeHistoryFragment,
                        null
                )
        );
    }
}
