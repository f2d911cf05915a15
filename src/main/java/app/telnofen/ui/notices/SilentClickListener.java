/*
 * Exposes one reusable click listener instance whose handler accepts any view and performs no
 * action.
 */
package app.telnofen.ui.notices;

import android.view.View;

//
// click listener that does nothing
//
public final class SilentClickListener implements View.OnClickListener {
    public static final SilentClickListener instance = new SilentClickListener();

    @Override
    public final void onClick(View view) {}
}
