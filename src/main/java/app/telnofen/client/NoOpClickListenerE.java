package app.telnofen.client;

import android.view.View;

/**
 * A single shared click listener instance whose onClick performs no action on a click.
 */
public final class NoOpClickListenerE implements View.OnClickListener {
    public static final NoOpClickListenerE INSTANCE = new NoOpClickListenerE();
    @Override
    public final void onClick(View v) {
        // Intentionally does nothing.
    }
}
