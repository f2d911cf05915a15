/*
 * Groups a list's refresh layouts and recycler view in one holder without inflating or looking
 * anything up, so callers pass views they already found.
 */
package app.telnofen.main.binding;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The two refresh layouts are separate arguments of one type; nothing here requires them to be
 * different views.
 */
public final class NoticeHistoryListBinding {
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout outerRefreshLayout;

    /**
     * Values are stored exactly as passed, nulls included.
     */
    public NoticeHistoryListBinding(SwipeRefreshLayout refreshLayout,
                                        RecyclerView recyclerView,
                                        SwipeRefreshLayout outerRefreshLayout) {

        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.outerRefreshLayout = outerRefreshLayout;
    }
}
