/*
 * When a task completes, shows the activity's progress dialog and then passes the task to
 * handleSignInResult, so the dialog appears before the result is handled; nothing happens once the
 * activity is finishing.
 */
package app.telnofen.async;

import app.telnofen.MainActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;


public final class DialogTaskListener implements OnCompleteListener {
    public final MainActivity activity;

    @Override
    public final void onComplete(Task it) {
        MainActivity mainActivity = activity;

        if (!mainActivity.isFinishing()) {
            mainActivity.getProgressDialog().show();
            mainActivity.handleSignInResult(it);
        }
    }

    public DialogTaskListener(MainActivity activity) {
        this.activity = activity;
    }
}
