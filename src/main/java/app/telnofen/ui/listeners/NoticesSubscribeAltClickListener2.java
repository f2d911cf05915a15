/*
 * Handles a click on the notices screen by moving to the subscriptions screen with a subscribe
 * flag set. It looks up the activity's navigation host fragment, gets its controller and navigates
 * using options the main activity holds.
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
public final class NoticesSubscribeAltClickListener2 implements View.OnClickListener
{
    /** Container fragment. */
    public final NoticesFragment noticesFragment;

    /**
     * Callback with a fragment.
     * @param noticesFragment container fragment
     */
    public NoticesSubscribeAltClickListener2(NoticesFragment noticesFragment) {
        this.noticesFragment = noticesFragment;
    }

    @Override
    public void onClick(View v) {
        // A null result means no navigation host is present in the current layout, so nothing
        // happens for that click.
        final Fragment navHostFragment = noticesFragment.mainActivity
                .getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (navHostFragment != null) {
            NavController controller = NavHostFragment.findNavController(navHostFragment);
            // Sends the destination a bundle with the single entry SUBSCRIBE equal to true, and
            // reuses the activity's navOptions so the transition looks like other screen changes.
            controller.navigate(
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
