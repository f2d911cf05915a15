/*
 * Sends the user from the sign-in screen to the settings screen with a privacy-configuration flag,
 * using the activity's nav host fragment to find the navigation controller.
 */
package app.telnofen.ui.listeners;

import android.os.Bundle;
import android.view.View;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.telnofen.R;
import app.telnofen.ui.fragments.SignInFragment;
import kotlin.Pair;

//
// click listener that navigates to the settings fragment to configure privacy
//
public final class SignInSettingsClickListener implements View.OnClickListener {
    public final SignInFragment fragment;

    @Override
    public final void onClick(View view) {
        // navigate to the settings fragment
        Fragment navHostFragment = fragment.mainActivity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // If the nav host fragment cannot be found, the click is ignored.
        if (navHostFragment != null) {
            NavController controller = NavHostFragment.findNavController(navHostFragment);
            Pair[] pairs = new Pair[1];
            // The settings destination receives CONFIGURE_PRIVACY set to true as its only
            // argument.
            pairs[0] = new Pair<>("CONFIGURE_PRIVACY", Boolean.TRUE);
            Bundle bundle = BundleKt.bundleOf(pairs);
            // Uses the activity's shared navigation options.
            controller.navigate(R.id.settingsFragment, bundle, fragment.mainActivity.navOptions);
        }
    }

    public SignInSettingsClickListener(SignInFragment fragment) {
        this.fragment = fragment;
    }
}
