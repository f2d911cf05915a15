package app.telnofen.ui.listeners;

import android.view.View;

import androidx.core.view.ViewGroupKt;
import androidx.recyclerview.widget.RecyclerView;

import app.telnofen.R;
import app.telnofen.ui.fragments.ProfilesFragment;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

//
// runnable that shows the help showcase for the profile list
//
public final class ProfilesHelpRunnable implements Runnable {
    public final ProfilesFragment fragment;

    @Override
    public final void run() {
        // children of the profile list, or null when there is no layout
        Sequence<View> children = null;
        // A null binding or a null list leaves children null, which counts as zero children below.
        if (fragment.binding != null) {
            RecyclerView profileList = fragment.binding.profileList;
            if (profileList != null) {
                children = ViewGroupKt.getChildren(profileList);
            }
        }
        // Unlike the notifications help, an empty or missing profile list shows nothing at all.
        if ((children == null ? 0 : SequencesKt.count(children)) > 0) {
            // anchor the help on the first profile
            m.a.a.a.g_2.b_2 showcaseBuilder = new m.a.a.a.g_2.b_2(fragment.l());
            // The count above ensures at least one child, so first() cannot fail on an empty
            // sequence.
            showcaseBuilder.f(SequencesKt.first(ViewGroupKt.getChildren(fragment.binding.profileList)));
            showcaseBuilder.e(R.string.ok);
            showcaseBuilder.c(R.string.help_profiles);
            showcaseBuilder.d(500);
            showcaseBuilder.h("help_profiles");
            showcaseBuilder.b();
            showcaseBuilder.g();
        }
    }

    public ProfilesHelpRunnable(ProfilesFragment fragment) {
        this.fragment = fragment;
    }
}
