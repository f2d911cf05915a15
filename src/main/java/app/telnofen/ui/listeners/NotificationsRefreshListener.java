package app.telnofen.ui.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telnofen.ui.fragments.NotificationsFragment;

//
// swipe-to-refresh listener for the notification list
//
public final class NotificationsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final NotificationsFragment fragment;

    @Override
    public final void onRefresh() {
        // launch the refresh coroutine in the fragment's scope
        b.a.a.a.v0.m.k1.c_2.S(fragment, null, null, new NotificationsViewCoroutine(fragment, null), 3, null);
    }

    public NotificationsRefreshListener(NotificationsFragment fragment) {
        this.fragment = fragment;
    }
}
