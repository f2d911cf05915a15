/*
 * Forwards a NavigationView selection to the activity together with the SharedPreferences fixed at
 * construction. The activity's boolean result goes back to NavigationView, where true marks the
 * item as selected.
 */
package app.telnofen.async;

import android.content.SharedPreferences;
import android.view.MenuItem;

import app.telnofen.MainActivity;

import com.google.android.material.navigation.NavigationView;

public final class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {
    public final MainActivity activity;
    public final SharedPreferences prefs;

    public NavigationItemListener(MainActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        return activity.onNavigationItemSelected(item, prefs);
    }
}
