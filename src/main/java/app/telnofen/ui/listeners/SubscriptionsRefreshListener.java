package app.telnofen.ui.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telnofen.ui.fragments.SubscriptionsFragment;

//
// swipe-to-refresh listener for the subscriptions list
//
public final class SubscriptionsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SubscriptionsFragment fragment;

    @Override
    public final void onRefresh() {
        // launch the refresh coroutine in the fragment's scope
        b.a.a.a.v0.m.k1.c_2.S(fragment, null, null, new SubscriptionsRefreshCoroutine(fragment, null), 3, null);
    }

    public SubscriptionsRefreshListener(SubscriptionsFragment fragment) {
        this.fragment = fragment;
    }
}
