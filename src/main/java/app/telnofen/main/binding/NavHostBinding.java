/*
 * Built by ToolbarLayoutBinding.bind from the content_main layout and the nav_host_fragment
 * container.
 */
package app.telnofen.main.binding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

public final class NavHostBinding {

    public NavHostBinding(ConstraintLayout rootView,
                                 FragmentContainerView navHost) {

    }
}
