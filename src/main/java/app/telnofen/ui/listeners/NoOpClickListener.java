/*
 * Supplies one shared click listener that ignores every click, for views that need a listener.
 */
package app.telnofen.ui.listeners;

import android.view.View;

//
// click listener that does nothing
//
public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override
    public final void onClick(View view) {}
}
