package app.telnofen.ui.listeners;

import android.view.View;

import androidx.navigation.NavController;

import app.telnofen.R;
import app.telnofen.ui.fragments.NoticesFragment;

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
        final f.m.b.l_2 navHostFragment = noticesFragment.mainActivity
                .p().H(R.id.nav_host_fragment);
        if (navHostFragment != null) {
            NavController controller = g.a.b.a.a_2.G(navHostFragment, "$this$findNavController", navHostFragment, "NavHostFragment.findNavController(this)");
            controller.d(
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
