package app.telnofen.async;

import android.content.SharedPreferences;

import app.telnofen.MainActivity;

import com.google.android.material.navigation.NavigationView;

/**
 * Keeps the activity and preferences handed in; neither is checked for null here.
 */
public final class NavigationItemListener implements NavigationView.a_2 {
    public final MainActivity activity;
    public final SharedPreferences prefs;

    public NavigationItemListener(MainActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }
}
