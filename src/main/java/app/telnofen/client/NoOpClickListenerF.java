package app.telnofen.client;

import android.view.View;

/**
 * A single shared click listener instance whose onClick returns at once without any effect.
 */
public final class NoOpClickListenerF implements View.OnClickListener {
    public static final NoOpClickListenerF INSTANCE = new NoOpClickListenerF();
    @Override
    public final void onClick(View v) {
        // Intentionally does nothing.
    }
}
