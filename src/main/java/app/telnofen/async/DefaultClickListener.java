/*
 * A single shared click listener that ignores every click; NoticeTokenListener gives it to its
 * error Snackbar as the OK action.
 */
package app.telnofen.async;

import android.view.View;

public final class DefaultClickListener implements View.OnClickListener {
    public static final DefaultClickListener INSTANCE = new DefaultClickListener();

    @Override
    public final void onClick(View v) {
        // Intentionally does nothing.
    }
}
