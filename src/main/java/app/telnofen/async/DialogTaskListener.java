package app.telnofen.async;

import app.telnofen.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogTaskListener implements g.c.b.b.l.d {
    public final MainActivity activity;

    @Override
    public final void a(g.c.b.b.l.i_2 it) {
        MainActivity mainActivity = activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");

        // Showing a dialog on a finishing activity can throw, so nothing runs then; otherwise the
        // dialog is shown before the task is handled.
        if (!mainActivity.isFinishing()) {
            mainActivity.getDialog().show();
            mainActivity.handleTask(it);
        }
    }

    public DialogTaskListener(MainActivity activity) {
        this.activity = activity;
    }
}
