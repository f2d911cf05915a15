/*
 * Shows a one-time help overlay on the first row of the profile list, and shows nothing when the
 * list has no rows or the layout is gone.
 */
package app.telnofen.ui.listeners;

import android.view.View;

import androidx.core.view.ViewGroupKt;
import androidx.recyclerview.widget.RecyclerView;

import app.telnofen.R;
import app.telnofen.ui.fragments.ProfilesFragment;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

//
// runnable that shows the help showcase for the profile list
//
public final class ProfilesHelpRunnable implements Runnable {
    public final ProfilesFragment fragment;

    @Override
    public final void run() {
        // children of the profile list, or null when there is no layout
        Sequence<View> children = null;
        // A null binding leaves children null, which counts as zero rows.
        if (fragment.binding != null) {
            RecyclerView profileList = fragment.binding.recyclerView;
            if (profileList != null) {
                children = ViewGroupKt.getChildren(profileList);
            }
        }
        // Counting walks the whole sequence, and the first child is then taken from a freshly
        // obtained children sequence.
        if ((children == null ? 0 : SequencesKt.count(children)) > 0) {
            // anchor the help on the first profile
            MaterialShowcaseView.Builder showcaseBuilder = new MaterialShowcaseView.Builder(fragment.getActivity());
            showcaseBuilder.setTarget(SequencesKt.first(ViewGroupKt.getChildren(fragment.binding.recyclerView)));
            showcaseBuilder.setDismissText(R.string.ok);
            showcaseBuilder.setContentText(R.string.help_profiles);
            // The overlay appears after a 500 ms delay.
            showcaseBuilder.setDelay(500);
            // This id makes the library show the overlay only once, so later runs with the same id
            // show nothing.
            showcaseBuilder.singleUse("help_profiles");
            showcaseBuilder.build();
            showcaseBuilder.show();
        }
    }

    public ProfilesHelpRunnable(ProfilesFragment fragment) {
        this.fragment = fragment;
    }
}
