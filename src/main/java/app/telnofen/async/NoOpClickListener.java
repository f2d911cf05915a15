/*
 * A single shared click listener instance whose onClick ignores every click.
 */
package app.telnofen.async;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(View it) {
        // Intentionally does nothing.
    }
}
