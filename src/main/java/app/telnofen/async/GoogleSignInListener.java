package app.telnofen.async;

import app.telnofen.MainActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import kotlin.jvm.internal.Intrinsics;

public final class GoogleSignInListener implements g.c.b.b.l.d {
    public final MainActivity activity;

    @Override
    public final void a(g.c.b.b.l.i_2 it) {
        MainActivity mainActivity = activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(it, "it");

        GoogleSignInAccount result = (GoogleSignInAccount) it.k(g.c.b.b.e.k.b_2.class);
        // No account yields a null token, which overwrites any earlier googleToken. A result of
        // another type fails the cast.
        String token = result == null ? null : result.q;
        mainActivity.googleToken = token;

    }

    public GoogleSignInListener(MainActivity activity) {
        this.activity = activity;
    }
}
