package app.telnofen.client;

import android.view.View;

/**
 * A single shared click listener instance whose onClick ignores whatever view was clicked.
 */
public final class NoOpClickListenerD implements View.OnClickListener {
    public static final NoOpClickListenerD INSTANCE = new NoOpClickListenerD();
    @Override
    public final void onClick(View v) {
        // Intentionally does nothing.
    }
}
