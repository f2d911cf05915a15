/*
 * Opens the subscriptions screen in subscribe mode when the notifications screen's button is
 * clicked, finding the navigation controller through the activity's nav host fragment.
 */
package app.telnofen.ui.listeners;

import android.os.Bundle;
import android.view.View;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.telnofen.R;
import app.telnofen.ui.fragments.NotificationsFragment;
import kotlin.Pair;

//
// click listener that navigates to the subscriptions fragment in subscribe mode
//
public final class NotificationsSubscribeClickListener implements View.OnClickListener {
    public final NotificationsFragment fragment;

    @Override
    public final void onClick(View view) {
        // navigate to the subscriptions fragment
        Fragment navHostFragment = fragment.mainActivity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Without a nav host fragment the click does nothing.
        if (navHostFragment != null) {
            NavController controller = NavHostFragment.findNavController(navHostFragment);
            Pair[] pairs = new Pair[1];
            // The single SUBSCRIBE flag, set to true, becomes the destination's argument bundle,
            // and the transition uses the activity's shared navigation options.
            pairs[0] = new Pair<>("SUBSCRIBE", Boolean.TRUE);
            Bundle bundle = BundleKt.bundleOf(pairs);
            controller.navigate(R.id.subscriptionsFragment, bundle, fragment.mainActivity.navOptions);
        }
    }

    public NotificationsSubscribeClickListener(NotificationsFragment fragment) {
        this.fragment = fragment;
    }
}
