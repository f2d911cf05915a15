/*
 * Holds the notice list screen from fragment_notices: a SwipeRefreshLayout root and the
 * notice_list RecyclerView found inside it.
 */
package app.telnofen.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telnofen.R;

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

    public SwipeRefreshLayout getRoot() {
        return refreshLayout;
    }

    public static TenderListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The SwipeRefreshLayout casts need the inflated view itself, which LayoutInflater returns
        // only when attachToParent is false.
        View root = inflater.inflate(R.layout.fragment_notices, parent, attachToParent);
        // The root is passed twice, so refreshLayout and outerRefreshLayout refer to the same
        // SwipeRefreshLayout, and changing the refresh state through either field affects that one
        // view.
        return new TenderListBinding((SwipeRefreshLayout) root, root.findViewById(R.id.notice_list),
                (SwipeRefreshLayout) root);
    }
}
