package app.telnofen.ui.listeners;

import app.telnofen.R;
import app.telnofen.ui.fragments.NoticeDetailsFragment;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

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
        final MaterialShowcaseView.Builder helpBuilder = new MaterialShowcaseView.Builder(noticeDetailsFragment.getActivity());
        helpBuilder.setTarget(noticeDetailsFragment.mainActivity.getToolbar());
        helpBuilder.setDismissText(R.string.ok);
        helpBuilder.setContentText(R.string.help_notice);
        helpBuilder.setDelay(500);
        helpBuilder.singleUse("help_notice");
        helpBuilder.build();
        helpBuilder.show();
    }
}
