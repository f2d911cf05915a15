package app.telnofen.main.binding;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Both refresh layouts share a type and bind by position; nothing here requires them to differ.
 */
public final class TenderListBinding {
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout outerRefreshLayout;

    public TenderListBinding(SwipeRefreshLayout refreshLayout,
                                        RecyclerView recyclerView,
                                        SwipeRefreshLayout outerRefreshLayout) {

        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.outerRefreshLayout = outerRefreshLayout;
    }
}
