/*
 * Turns a swipe-to-refresh gesture on the notification list into a coroutine launched in the
 * owning fragment's scope.
 */
package app.telnofen.ui.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telnofen.ui.fragments.NotificationsFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

//
// swipe-to-refresh listener for the notification list
//
public final class NotificationsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final NotificationsFragment fragment;

    /**
     * Runs on each swipe and starts the coroutine with the default context and start mode, then
     * returns at once so the refresh runs asynchronously.
     */
    @Override
    public final void onRefresh() {
        // launch the refresh coroutine in the fragment's scope
        BuildersKt.launch(fragment, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NotificationsRefreshCoroutine(fragment, null));
    }

    public NotificationsRefreshListener(NotificationsFragment fragment) {
        this.fragment = fragment;
    }
}
