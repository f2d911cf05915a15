package app.telnofen.ui.listeners;

import android.view.View;

import androidx.navigation.NavController;

import app.telnofen.R;
import app.telnofen.ui.fragments.NoticesFragment;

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
        final f.m.b.l_2 navHostFragment = noticesFragment.mainActivity
                .p().H(R.id.nav_host_fragment);
        // The nav host is looked up by id on every click. If it is absent, the click does nothing.
        if (navHostFragment != null) {
            NavController navController = g.a.b.a.a_2.G(navHostFragment, "$this$findNavController", navHostFragment, "NavHostFragment.findNavController(this)");
            // Opens subscriptions with a single SUBSCRIBE=true argument and the activity's shared
            // navOptions. The same call appears in both alternate subscribe listeners, so keep all
            // three in step.
            navController.d(
                    R.id.subscriptionsFragment,
                    f.i.b.d.d(
                            new b.i_2[]{
                                    new b.i_2<>(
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
