/*
 * Holds the notification list's refresh layouts and recycler view; inflate builds one from
 * fragment_notifications, while the public constructor takes views found elsewhere.
 */
package app.telnofen.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.telnofen.R;

/**
 * The two refresh layouts are separate arguments of one type; nothing here checks their order.
 */
public final class NotificationListBinding {
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout outerRefreshLayout;

    public NotificationListBinding(SwipeRefreshLayout refreshLayout,
                                           RecyclerView recyclerView,
                                           SwipeRefreshLayout outerRefreshLayout) {

        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.outerRefreshLayout = outerRefreshLayout;
    }

    /** The notification batch list. */
    public static NotificationListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true and a parent given, inflate returns the parent, and the cast
        // and lookup below then apply to it.
        View root = inflater.inflate(R.layout.fragment_notifications, parent, attachToParent);
        // The root fills both refreshLayout and outerRefreshLayout, so in an inflated binding the
        // two fields are one view.
        return new NotificationListBinding((SwipeRefreshLayout) root, root.findViewById(R.id.notification_list),
                (SwipeRefreshLayout) root);
    }
}
