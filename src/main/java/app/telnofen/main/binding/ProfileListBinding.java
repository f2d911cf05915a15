/*
 * Holds a profile list's two refresh layouts and recycler view exactly as passed, with no
 * inflation or lookup.
 */
package app.telnofen.main.binding;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * refreshLayout and outerRefreshLayout share a type and bind by position only; nothing requires
 * them to be different views.
 */
public final class ProfileListBinding {
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout outerRefreshLayout;

    public ProfileListBinding(SwipeRefreshLayout refreshLayout,
                                               RecyclerView recyclerView,
                                               SwipeRefreshLayout outerRefreshLayout) {

        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.outerRefreshLayout = outerRefreshLayout;
    }

    /**
     * Returns refreshLayout, the first constructor argument, so the view passed first is what
     * callers get as the root.
     */
    public SwipeRefreshLayout getRoot() {
        return refreshLayout;
    }
}
