/*
 * Holds one shared click listener instance whose handler ignores every click it is given.
 */
package app.telnofen.ui.notices;

import android.view.View;

//
// click listener that does nothing
//
public final class IdleClickListener implements View.OnClickListener {
    public static final IdleClickListener instance = new IdleClickListener();

    @Override
    public final void onClick(View view) {}
}
