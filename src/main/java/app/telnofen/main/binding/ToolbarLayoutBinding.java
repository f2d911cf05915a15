/*
 * Binds an app bar layout that has already been inflated: a CoordinatorLayout root holding the
 * toolbar, a floating action button and the navigation host content, each found once by id.
 */
package app.telnofen.main.binding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.telnofen.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ToolbarLayoutBinding {
    public final FloatingActionButton fab;
    public final CoordinatorLayout coordinator;
    public final Toolbar toolbar;

    public ToolbarLayoutBinding(CoordinatorLayout rootView,
                                         NavHostBinding navHost,
                                         FloatingActionButton fab,
                                         CoordinatorLayout coordinator,
                                         Toolbar toolbar) {

        this.fab = fab;
        this.coordinator = coordinator;
        this.toolbar = toolbar;
    }

    /** Binds the app bar layout, whose root is the coordinator. */
    public static ToolbarLayoutBinding bind(View view) {
        // The given view must be the CoordinatorLayout root or this cast throws; the same object
        // is passed both as rootView and as coordinator.
        CoordinatorLayout coordinator = (CoordinatorLayout) view;
        return new ToolbarLayoutBinding(coordinator,
                new NavHostBinding(view.findViewById(R.id.content_main), view.findViewById(R.id.nav_host_fragment)),
                view.findViewById(R.id.fab),
                coordinator,
                view.findViewById(R.id.toolbar));
    }
}
