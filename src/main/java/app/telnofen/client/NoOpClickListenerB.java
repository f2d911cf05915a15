package app.telnofen.client;

import android.view.View;

/**
 * A single shared click listener instance whose onClick does nothing with the click.
 */
public final class NoOpClickListenerB implements View.OnClickListener {
    public static final NoOpClickListenerB INSTANCE = new NoOpClickListenerB();
    @Override
    public final void onClick(View v) {
        // Intentionally does nothing.
    }
}
