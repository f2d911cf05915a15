/*
 * Turns a swipe-to-refresh gesture on the subscriptions list into a coroutine launched in the
 * owning fragment's scope.
 */
package app.telnofen.ui.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telnofen.ui.fragments.SubscriptionsFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

//
// swipe-to-refresh listener for the subscriptions list
//
public final class SubscriptionsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SubscriptionsFragment fragment;

    /**
     * Each swipe starts a new coroutine with the default context and start mode, and the call
     * returns before the refresh finishes.
     */
    @Override
    public final void onRefresh() {
        // launch the refresh coroutine in the fragment's scope
        BuildersKt.launch(fragment, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SubscriptionsRefreshCoroutine(fragment, null));
    }

    public SubscriptionsRefreshListener(SubscriptionsFragment fragment) {
        this.fragment = fragment;
    }
}
