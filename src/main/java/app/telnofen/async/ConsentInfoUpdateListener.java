package app.telnofen.async;

import app.telnofen.MainActivity;

/**
 * Holds only the activity passed in and keeps no other state.
 */
public final class ConsentInfoUpdateListener implements g.c.b.d.c_2.b_2 {
    public final MainActivity activity;

    public ConsentInfoUpdateListener(MainActivity activity) {
        this.activity = activity;
    }
}
