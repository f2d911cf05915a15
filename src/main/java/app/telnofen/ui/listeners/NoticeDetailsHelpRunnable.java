package app.telnofen.ui.listeners;

import app.telnofen.R;
import app.telnofen.ui.fragments.NoticeDetailsFragment;

/**
 * A task which shows the help tutorial for the notice details fragment.
 *
 */
public final class NoticeDetailsHelpRunnable implements Runnable
{
    /** Container fragment. */
    public final NoticeDetailsFragment noticeDetailsFragment;

    /**
     * Callback with a fragment.
     *
     * @param noticeDetailsFragment container fragment
     */
    public NoticeDetailsHelpRunnable(NoticeDetailsFragment noticeDetailsFragment)
    {
        this.noticeDetailsFragment = noticeDetailsFragment;
    }

    /**
     * Anchors the prompt on the main activity's toolbar under the "help_notice" key. Every builder
     * setting is applied before the final two calls, so keep new settings above them.
     */
    @Override
    public void run() {
        final m.a.a.a.g_2.b_2 helpBuilder = new m.a.a.a.g_2.b_2(noticeDetailsFragment.l());
        helpBuilder.b.setTarget(new m.a.a.a.n.b_2(noticeDetailsFragment.mainActivity.getToolbar()));
        helpBuilder.e(R.string.ok);
        helpBuilder.c(R.string.help_notice);
        helpBuilder.d(500);
        helpBuilder.h("help_notice");
        helpBuilder.b();
        helpBuilder.g();
    }
}
