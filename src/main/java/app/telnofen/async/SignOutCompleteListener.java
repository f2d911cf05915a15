package app.telnofen.async;

import app.telnofen.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reacts to a task result without reading it, so the token is dropped whatever the outcome.
 */
public final class SignOutCompleteListener implements g.c.b.b.l.d {
    public final MainActivity activity;

    @Override
    public final void a(g.c.b.b.l.i_2 it) {
        MainActivity mainActivity = activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");

        // The token is cleared before the reset coroutine is created.
        mainActivity.googleToken = null;
        b.a.a.a.v0.m.k1.c_2.S(mainActivity, null, null, new ResetStateCoroutine(mainActivity, null), 3, null);
    }

    public SignOutCompleteListener(MainActivity activity) {
        this.activity = activity;
    }
}
