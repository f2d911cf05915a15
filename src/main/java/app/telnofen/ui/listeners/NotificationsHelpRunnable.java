package app.telnofen.ui.listeners;

import android.view.View;

import androidx.core.view.ViewGroupKt;
import androidx.recyclerview.widget.RecyclerView;

import app.telnofen.R;
import app.telnofen.ui.fragments.NotificationsFragment;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

//
// runnable that shows the first-run help showcase for the notifications list
//
public final class NotificationsHelpRunnable implements Runnable {
    /**
     * The fragment is held for the runnable's whole life, and its binding is read fresh each time
     * run executes.
     */
    public final NotificationsFragment fragment;

    @Override
    public final void run() {
        // children of the notifications list, or null when there is no layout
        Sequence<View> children = null;
        // A null binding or a null list leaves children null, which the test below counts as zero
        // children.
        if (fragment.binding != null) {
            RecyclerView notificationsList = fragment.binding.notificationsList;
            if (notificationsList != null) {
                children = ViewGroupKt.getChildren(notificationsList);
            }
        }
        if ((children == null ? 0 : SequencesKt.count(children)) > 0) {
            // anchor the help on the first notification
            m.a.a.a.g_2.b_2 showcaseBuilder = new m.a.a.a.g_2.b_2(fragment.l());
            // Children are fetched again here. The count above guarantees at least one, so first()
            // cannot hit an empty sequence.
            showcaseBuilder.f(SequencesKt.first(ViewGroupKt.getChildren(fragment.binding.notificationsList)));
            showcaseBuilder.e(R.string.ok);
            showcaseBuilder.c(R.string.help_notifications);
            showcaseBuilder.d(500);
            showcaseBuilder.h("help_notifications");
            showcaseBuilder.b();
            showcaseBuilder.g();
        } else if (fragment.binding != null) {
            // the list is empty, so anchor the help on the list itself
            m.a.a.a.g_2.b_2 showcaseBuilder = new m.a.a.a.g_2.b_2(fragment.l());
            showcaseBuilder.f(fragment.binding.notificationsList);
            showcaseBuilder.e(R.string.ok);
            showcaseBuilder.c(R.string.help_notifications_empty);
            showcaseBuilder.d(500);
            // Only the empty-list showcase sets field a. The other branch leaves it at its
            // default.
            showcaseBuilder.a = 2;
            // Each branch uses its own key string, so the two showcases are tracked separately.
            showcaseBuilder.h("help_notifications_empty");
            showcaseBuilder.b();
            showcaseBuilder.g();
        }
    }

    public NotificationsHelpRunnable(NotificationsFragment fragment) {
        this.fragment = fragment;
    }
}
