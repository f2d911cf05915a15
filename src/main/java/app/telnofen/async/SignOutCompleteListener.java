/*
 * After the sign-out task completes, successfully or not, it clears the activity's googleToken and
 * then launches ResetStateCoroutine in the activity's coroutine scope.
 */
package app.telnofen.async;

import app.telnofen.MainActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SignOutCompleteListener implements OnCompleteListener<Void> {
    public final MainActivity activity;

    @Override
    public final void onComplete(Task<Void> it) {
        MainActivity mainActivity = activity;

        // The token is cleared before the coroutine is launched, so it is already null when the
        // coroutine starts; the task's result is never checked.
        mainActivity.googleToken = null;
        BuildersKt.launch(mainActivity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ResetStateCoroutine(mainActivity, null));
    }

    public SignOutCompleteListener(MainActivity activity) {
        this.activity = activity;
    }
}
