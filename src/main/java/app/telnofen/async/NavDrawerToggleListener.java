/*
 * Handles a click by opening the drawer at the start edge while the drawer toggle shows its
 * indicator, and otherwise by calling the activity's onBackPressed. The activity's toggle must be
 * assigned before the first click.
 */
package app.telnofen.async;

import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;

import app.telnofen.main.binding.MainLayoutBinding;
import app.telnofen.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class NavDrawerToggleListener implements View.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(View it) {
        MainActivity mainActivity = activity;
        ActionBarDrawerToggle toggle = mainActivity.toggle;
        // toggle is a Kotlin lateinit field, so reading it before it is assigned throws
        // UninitializedPropertyAccessException naming it, and the throw null after it is never
        // reached.
        if (toggle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toggle");
            throw null;
        }

        // With the drawer indicator shown, the drawer at the start edge is opened; otherwise the
        // click falls back to back handling.
        if (toggle.isDrawerIndicatorEnabled()) {
            MainLayoutBinding binding = mainActivity.binding;
            // The same lateinit rule applies to binding, but it is checked only on the drawer
            // branch, so the back branch works even while binding is unassigned.
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            binding.drawerLayout.openDrawer(GravityCompat.START);
        } else {
            mainActivity.onBackPressed();
        }
    }

    public NavDrawerToggleListener(MainActivity activity) {
        this.activity = activity;
    }
}
