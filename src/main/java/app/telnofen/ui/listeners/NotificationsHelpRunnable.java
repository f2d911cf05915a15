package app.telnofen.ui.listeners;

import android.view.View;

import androidx.core.view.ViewGroupKt;
import androidx.recyclerview.widget.RecyclerView;

import app.telnofen.R;
import app.telnofen.ui.fragments.NotificationsFragment;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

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
            RecyclerView notificationsList = fragment.binding.recyclerView;
            if (notificationsList != null) {
                children = ViewGroupKt.getChildren(notificationsList);
            }
        }
        if ((children == null ? 0 : SequencesKt.count(children)) > 0) {
            // anchor the help on the first notification
            MaterialShowcaseView.Builder showcaseBuilder = new MaterialShowcaseView.Builder(fragment.getActivity());
            // Children are fetched again here. The count above guarantees at least one, so first()
            // cannot hit an empty sequence.
            showcaseBuilder.setTarget(SequencesKt.first(ViewGroupKt.getChildren(fragment.binding.recyclerView)));
            showcaseBuilder.setDismissText(R.string.ok);
            showcaseBuilder.setContentText(R.string.help_notifications);
            showcaseBuilder.setDelay(500);
            showcaseBuilder.singleUse("help_notifications");
            showcaseBuilder.build();
            showcaseBuilder.show();
        } else if (fragment.binding != null) {
            // the list is empty, so anchor the help on the list itself
            MaterialShowcaseView.Builder showcaseBuilder = new MaterialShowcaseView.Builder(fragment.getActivity());
            showcaseBuilder.setTarget(fragment.binding.recyclerView);
            showcaseBuilder.setDismissText(R.string.ok);
            showcaseBuilder.setContentText(R.string.help_notifications_empty);
            showcaseBuilder.setDelay(500);
            // Only the empty-list showcase has no shape around its target. The other branch keeps
            // the default shape.
            showcaseBuilder.withoutShape();
            // Each branch uses its own key string, so the two showcases are tracked separately.
            showcaseBuilder.singleUse("help_notifications_empty");
            showcaseBuilder.build();
            showcaseBuilder.show();
        }
    }

    public NotificationsHelpRunnable(NotificationsFragment fragment) {
        this.fragment = fragment;
    }
}
