package app.telnofen.ui.listeners;

import android.view.View;

import app.telnofen.R;
import app.telnofen.main.binding.TenderListBinding;
import app.telnofen.ui.fragments.NoticesFragment;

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
        // Nothing is shown unless J() returns true.
        if (noticesFragment.J()) {
            final m.a.a.a.k_2 config = new m.a.a.a.k_2();
            config.a = 500L;
            config.e = true;
            // The sequence is keyed "help_notices" and uses the config built just above.
            final m.a.a.a.f_2 sequence = new m.a.a.a.f_2(noticesFragment.mainActivity, "help_notices");
            sequence.e = config;
            TenderListBinding binding = noticesFragment.binding;
            b.z.h_2<View> listChildren = null;
            // A missing binding or list counts as zero children, so the list step is skipped.
            if (binding != null && binding.recyclerView != null) {
                listChildren = f.i.b.d.v(binding.recyclerView);
            }
            // the list step is only added when the list has at least one child
            if ((listChildren == null ? 0 : b.z.q.b(listChildren)) > 0) {
                // The recyclerView is read again here, which the guard above only allows when it
                // is non-null.
                sequence.a(
                        b.z.q.f(f.i.b.d.v(noticesFragment.binding.recyclerView)),
                        noticesFragment.H(R.string.help_notices_1),
                        noticesFragment.H(R.string.ok)
                );
            }
            // The toolbar step is always added, so the sequence never starts empty and the list
            // step, when present, comes first.
            sequence.a(
                    noticesFragment.mainActivity.getToolbar(),
                    noticesFragment.H(R.string.help_notices_2),
                    noticesFragment.H(R.string.ok)
            );
            sequence.c();
        }
    }
}
