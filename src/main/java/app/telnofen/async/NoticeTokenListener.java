/*
 * Handles the result of the token-request task. A changed token replaces the activity's
 * firebaseToken. When notice notifications are on and an API token exists, it also launches
 * RegisterFirebaseTokenCoroutine in the activity's coroutine scope. Any exception is logged and
 * recorded in Crashlytics and reported to the user in a Snackbar.
 */
package app.telnofen.async;

import android.content.SharedPreferences;

import app.telnofen.MainActivity;
import app.telnofen.R;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class NoticeTokenListener implements OnCompleteListener<String> {
    public final MainActivity activity;
    public final SharedPreferences prefs;

    @Override
    public final void onComplete(Task<String> task) {
        MainActivity mainActivity = activity;
        SharedPreferences prefs = this.prefs;

          // Logging does not stop the flow, so execution continues into the try block even for a
          // failed task.
          if (!task.isSuccessful()) {
                    Exception exception = task.getException();
                    FirebaseCrashlytics.getInstance().log("MainActivity.getInstanceId failed on complete " + exception);
                }

                try {
                   // Intrinsics.areEqual accepts null on either side. An unchanged token skips the
                   // whole block, so receiving the same token again launches nothing.
                   if (!Intrinsics.areEqual(mainActivity.firebaseToken, task.getResult())) {
                          mainActivity.firebaseToken = task.getResult();

                           // The preference defaults to true when it is unset. With it off or with
                           // apiToken null, the new token is still stored but no coroutine is
                           // launched.
                           if (prefs.getBoolean( "enable_notice_notifications",
                                           true) && mainActivity.apiToken != null) {
                                // The activity serves as the CoroutineScope, so the launched job
                                // belongs to that scope; CoroutineStart.DEFAULT schedules it
                                // immediately with no extra context.
                                BuildersKt.launch(mainActivity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RegisterFirebaseTokenCoroutine(mainActivity, null));
                        }
            }
    } catch (Exception e) {
                // Any exception here, including a failed task's result, is logged, recorded and
                // shown to the user as a generic error.
                FirebaseCrashlytics.getInstance().log("MainActivity.addOnCompleteListener Error: " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
                // The Snackbar is anchored to the activity's navigation view, and its OK action
                // uses a listener that does nothing.
                Snackbar snackbar = Snackbar.make(mainActivity.getNavigationView(), R.string.generic_error, Snackbar.LENGTH_LONG);
                snackbar.setAction(
                        R.string.ok,
                        DefaultClickListener.INSTANCE);
                snackbar.show();
            }

    }

    public NoticeTokenListener(MainActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

}
