/*
 * Provides one shared click listener that ignores every click it receives on any view.
 */
package app.telnofen.ui.listeners;

import android.view.View;

//
// click listener that does nothing
//
public final class ProfilesEmptyClickListener implements View.OnClickListener {
    public static final ProfilesEmptyClickListener instance = new ProfilesEmptyClickListener();

    @Override
    public final void onClick(View view) {}
}
