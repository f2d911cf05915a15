package app.telnofen.main.binding;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Fields are fixed at construction. rootView and coordinator share a type, so passing them in the
 * wrong order still compiles.
 */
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
}
