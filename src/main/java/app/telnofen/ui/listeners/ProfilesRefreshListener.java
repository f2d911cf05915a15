/*
 * Turns a swipe-to-refresh gesture on the profile list into a coroutine launched in the fragment's
 * scope.
 */
package app.telnofen.ui.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telnofen.ui.fragments.ProfilesFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

//
// swipe-to-refresh listener for the profile list
//
public final class ProfilesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final ProfilesFragment fragment;

    /**
     * Called on each swipe, it launches with the default context and start mode and returns
     * immediately, leaving the refresh to the coroutine.
     */
    @Override
    public final void onRefresh() {
        // launch the refresh coroutine in the fragment's scope
        BuildersKt.launch(fragment, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProfilesRefreshCoroutine(fragment, null));
    }

    public ProfilesRefreshListener(ProfilesFragment fragment) {
        this.fragment = fragment;
    }
}
