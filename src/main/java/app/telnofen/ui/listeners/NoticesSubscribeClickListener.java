/*
 * Responds to a click on the notices screen by navigating to the subscriptions screen with a
 * request to subscribe. The navigation host fragment is found through the activity's fragment
 * manager, and its controller performs the move with the activity's shared options.
 */
package app.telnofen.ui.listeners;

import android.view.View;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.telnofen.R;
import app.telnofen.ui.fragments.NoticesFragment;

import kotlin.Pair;

/**
 * A click listener for the notices fragment that opens the subscriptions screen.
 *
 */
public final class NoticesSubscribeClickListener implements View.OnClickListener
{
    /** Container fragment. */
    public final NoticesFragment noticesFragment;

    /**
     * Callback with a fragment.
     *
     * @param noticesFragment container fragment
     */
    public NoticesSubscribeClickListener(NoticesFragment noticesFragment) {
        this.noticesFragment = noticesFragment;
    }

    @Override
    public void onClick(View v) {
        // The host is looked up by its layout id; when it is missing the lookup gives null and the
        // click does nothing.
        final Fragment navHostFragment = noticesFragment.mainActivity
                .getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (navHostFragment != null) {
            NavController navController = NavHostFragment.findNavController(navHostFragment);
            // The argument bundle has one pair, SUBSCRIBE mapped to true, and the main activity's
            // navOptions keep transitions consistent with the rest of the app.
            navController.navigate(
                    R.id.subscriptionsFragment,
                    BundleKt.bundleOf(
                            new Pair[]{
                                    new Pair<>(
                                            "SUBSCRIBE",
                                            true
                                    )
                            }
                    ),
                    noticesFragment.mainActivity.navOptions
            );
        }
    }
}
