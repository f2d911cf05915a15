/*
 * Plays a one-time help tour over the notices screen when run. It builds a showcase sequence under
 * a fixed id, optionally points first at the top list row, then at the toolbar, and starts it. It
 * reads the fragment's host activity, binding and strings, so it must run only while the fragment
 * is attached, which the first check ensures.
 */
package app.telnofen.ui.listeners;

import android.view.View;

import androidx.core.view.ViewGroupKt;

import app.telnofen.R;
import app.telnofen.main.binding.TenderListBinding;
import app.telnofen.ui.fragments.NoticesFragment;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * A task which shows the help tutorial for the notices fragment.
 *
 */
public final class NoticesHelpRunnable implements Runnable
{
    /** Container fragment. */
    public final NoticesFragment noticesFragment;

    /**
     * Callback with a fragment.
     *
     * @param noticesFragment container fragment
     */
    public NoticesHelpRunnable(NoticesFragment noticesFragment)
    {
        this.noticesFragment = noticesFragment;
    }

    @Override
    public void run() {
        // Nothing is shown unless the fragment is added.
        if (noticesFragment.isAdded()) {
            // Each step waits half a second (500 ms) before it appears, and may draw over the
            // navigation bar.
            final ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(500L);
            config.setRenderOverNavigationBar(true);
            // The id makes the tour single-use: the library records it once seen, so later runs
            // show nothing until those records are cleared.
            final MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(noticesFragment.mainActivity, "help_notices");
            sequence.setConfig(config);
            TenderListBinding binding = noticesFragment.binding;
            Sequence<View> listChildren = null;
            // The binding or its list can be null once the view is gone; the list step is then
            // skipped.
            if (binding != null && binding.recyclerView != null) {
                listChildren = ViewGroupKt.getChildren(binding.recyclerView);
            }
            // the list step is only added when the list has at least one child
            if ((listChildren == null ? 0 : SequencesKt.count(listChildren)) > 0) {
                sequence.addSequenceItem(
                        SequencesKt.first(ViewGroupKt.getChildren(noticesFragment.binding.recyclerView)),
                        noticesFragment.getString(R.string.help_notices_1),
                        noticesFragment.getString(R.string.ok)
                );
            }
            sequence.addSequenceItem(
                    noticesFragment.mainActivity.getToolbar(),
                    noticesFragment.getString(R.string.help_notices_2),
                    noticesFragment.getString(R.string.ok)
            );
            sequence.start();
        }
    }
}
