package app.telnofen.async;

import android.content.SharedPreferences;

import app.telnofen.MainActivity;
import app.telnofen.R;

import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.internal.Intrinsics;

public final class NoticeTokenListener implements g.c.b.b.l.d {
    public final MainActivity activity;
    public final SharedPreferences prefs;

    @Override
    public final void a(g.c.b.b.l.i_2 task) {
        MainActivity mainActivity = activity;
        SharedPreferences prefs = this.prefs;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Intrinsics.checkNotNullParameter(task, "task");

          if (!task.n()) {
                    Exception exception = task.i();
                    g.c.d.p.i_2.a().b("MainActivity.getInstanceId failed on complete " + exception);
                }

                try {
                   // areEqual treats two nulls as equal, so only a changed value is stored and can
                   // start a login. Repeating the same value does nothing.
                   if (!Intrinsics.areEqual(mainActivity.lastLoginHint, task.j())) {
                          mainActivity.lastLoginHint = (String)task.j();

                           // A missing preference counts as enabled, and the login also needs
                           // apiToken to be set.
                           if (prefs.getBoolean( "enable_notice_notifications",
                                           true) && mainActivity.apiToken != null) {
                                b.a.a.a.v0.m.k1.c_2.S(mainActivity, null, null, new PerformApiLoginCoroutine(mainActivity, null), 3, null);
                        }
            }
    } catch (Exception e) {
                // Any exception here, including a failed String cast, is logged, recorded and
                // shown to the user as a generic error.
                g.c.d.p.i_2.a().b("MainActivity.addOnCompleteListener Error: " + e);
                g.c.d.p.i_2.a().c((Throwable)e);
                Snackbar selection = Snackbar.j(mainActivity.getNavigationView(), R.string.generic_error, 0);
                selection.k(
                        R.string.ok,
                        DefaultClickListener.INSTANCE);
                selection.l();
            }

    }

    public NoticeTokenListener(MainActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

}
