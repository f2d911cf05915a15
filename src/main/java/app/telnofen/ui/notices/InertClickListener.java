/*
 * Offers a single shared click listener that does nothing, for views that need a handler.
 */
package app.telnofen.ui.notices;

import android.view.View;

//
// click listener that does nothing
//
public final class InertClickListener implements View.OnClickListener {
    public static final InertClickListener instance = new InertClickListener();

    @Override
    public final void onClick(View view) {}
}
