/*
 * Copies the ID token of a completed Google sign-in task into the activity's googleToken field,
 * using null when the task yields no account.
 */
package app.telnofen.async;

import app.telnofen.MainActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;


public final class GoogleSignInListener implements OnCompleteListener<GoogleSignInAccount> {
    public final MainActivity activity;

    @Override
    public final void onComplete(Task<GoogleSignInAccount> it) {
        MainActivity mainActivity = activity;

        GoogleSignInAccount result;
        try {
            // getResult(ApiException.class) rethrows an ApiException failure, which is caught and
            // mapped to a null account. The Tasks library wraps any other failure in a
            // RuntimeExecutionException, which propagates out of onComplete.
            result = it.getResult(ApiException.class);
        } catch (ApiException e) {
            result = null;
        }
        // No account, or a failed silent sign-in, yields a null token, which overwrites any
        // earlier googleToken.
        String token = result == null ? null : result.getIdToken();
        mainActivity.googleToken = token;

    }

    public GoogleSignInListener(MainActivity activity) {
        this.activity = activity;
    }
}
