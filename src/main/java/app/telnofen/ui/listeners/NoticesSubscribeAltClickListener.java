/*
 * Opens the subscriptions screen from the notices screen on click, passing a flag that asks for a
 * subscription. The click handler finds the activity's navigation host, takes its controller and
 * navigates with the activity's shared options.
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
public final class NoticesSubscribeAltClickListener implements View.OnClickListener
{
    /** Container fragment. */
    public final NoticesFragment noticesFragment;

    /**
     * Callback with a fragment.
     * @param noticesFragment container fragment
     */
    public NoticesSubscribeAltClickListener(NoticesFragment noticesFragment) {
        this.noticesFragment = noticesFragment;
    }

    @Override
    public void onClick(View v) {
        // The lookup by id returns null when the host is not in the current layout; the click is
        // then ignored rather than failing.
        final Fragment navHostFragment = noticesFragment.mainActivity
                .getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (navHostFragment != null) {
            NavController controller = NavHostFragment.findNavController(navHostFragment);
            // The bundle holds one boolean argument, SUBSCRIBE set to true; the navOptions come
            // from the main activity so this transition matches its other navigations.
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
