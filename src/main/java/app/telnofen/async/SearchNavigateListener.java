/*
 * Handles a click by finding the fragment that hosts navigation and navigating its NavController
 * to the search destination with no arguments or navigation options.
 */
package app.telnofen.async;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.telnofen.MainActivity;
import app.telnofen.R;

import kotlin.jvm.internal.Intrinsics;

public final class SearchNavigateListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View it) {
        MainActivity mainActivity = activity;
        Fragment host = mainActivity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // If no fragment with the nav_host_fragment id exists yet, the click is silently ignored.
        if (host != null) {
            NavController navController = NavHostFragment.findNavController(host);
            // This is a Kotlin null check on the returned controller: a null value would throw
            // here, with this expression named in the message.
            Intrinsics.checkNotNullExpressionValue(navController, "NavHostFragment.findNavController(this)");
            navController.navigate(R.id.searchFragment, null, null);
        }
    }

    public SearchNavigateListener(MainActivity activity) {
        this.activity = activity;
    }
}
