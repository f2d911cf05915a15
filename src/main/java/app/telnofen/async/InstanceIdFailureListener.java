/*
 * A shared failure listener that writes a Crashlytics log line with the exception's cause and,
 * when a cause exists, records that cause as a non-fatal.
 */
package app.telnofen.async;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class InstanceIdFailureListener implements OnFailureListener {
    public static final InstanceIdFailureListener INSTANCE = new InstanceIdFailureListener();

    @Override
    public final void onFailure(Exception task) {
        FirebaseCrashlytics.getInstance().log("MainActivity.getInstanceId failed " + task.getCause());
        // A missing cause still produces the log line, with the text null, but nothing is
        // recorded; the outer exception itself is never recorded.
        if (task.getCause() != null) {
            Throwable cause = task.getCause();
            FirebaseCrashlytics.getInstance().recordException(cause);
        }

    }
}
