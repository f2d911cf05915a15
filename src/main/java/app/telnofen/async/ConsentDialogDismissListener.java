package app.telnofen.async;

import app.telnofen.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ConsentDialogDismissListener implements g.c.b.d.b_2.a_2 {
    public final MainActivity activity;

    @Override
    public final void a(g.c.b.d.e_2 it) {
        MainActivity mainActivity = activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        // The error argument is ignored, so the survey form opens after a normal dismissal and
        // after every reported error.
        mainActivity.showSurveyForm();
    }

    public ConsentDialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }
}
