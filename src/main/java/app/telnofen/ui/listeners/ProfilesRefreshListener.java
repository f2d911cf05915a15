package app.telnofen.ui.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telnofen.ui.fragments.ProfilesFragment;

//
// swipe-to-refresh listener for the profile list
//
public final class ProfilesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final ProfilesFragment fragment;

    @Override
    public final void onRefresh() {
        // launch the refresh coroutine in the fragment's scope
        b.a.a.a.v0.m.k1.c_2.S(fragment, null, null, new ProfilesViewCoroutine(fragment, null), 3, null);
    }

    public ProfilesRefreshListener(ProfilesFragment fragment) {
        this.fragment = fragment;
    }
}
