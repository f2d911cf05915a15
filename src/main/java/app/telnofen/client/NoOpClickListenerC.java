package app.telnofen.client;

import android.view.View;

/**
 * A single shared click listener instance whose onClick leaves every click without effect.
 */
public final class NoOpClickListenerC implements View.OnClickListener {
    public static final NoOpClickListenerC INSTANCE = new NoOpClickListenerC();
    @Override
    public final void onClick(View v) {
        // Intentionally does nothing.
    }
}
