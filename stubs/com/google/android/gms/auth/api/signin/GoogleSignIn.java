// Stand-in for Google Sign-In (play-services-auth), which can't be reached here. The sign-in intent
// only carries ACTION_SIGN_IN (nothing on the device answers it); whoever answers it (a test, for
// request 9001) returns an Intent with EXTRA_EMAIL and EXTRA_DISPLAY_NAME. The account read from that
// result is remembered as the last signed-in account in this stand-in's own preferences file, so it
// survives a restart like on a device.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Action of the sign-in intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    /** Extra of the sign-in result Intent: the account's email. */
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EXTRA_EMAIL";
    /** Extra of the sign-in result Intent: the account's display name. */
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.EXTRA_DISPLAY_NAME";

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED (that class isn't on the classpath). */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String PREFS = "google_sign_in_standin";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_DISPLAY_NAME = "display_name";

    /** The application context of the last client made; getSignedInAccountFromIntent has none. */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString(KEY_EMAIL, null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, prefs.getString(KEY_DISPLAY_NAME, null));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "No account in the sign-in result")));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email, data.getStringExtra(EXTRA_DISPLAY_NAME));
        // The account is stored only if getClient ran earlier in this process, while Google
        // Sign-In keeps the last account without that.
        if (appContext != null) {
            prefs(appContext).edit()
                    .putString(KEY_EMAIL, account.getEmail())
                    .putString(KEY_DISPLAY_NAME, account.getDisplayName())
                    .apply();
        }
        return Tasks.forResult(account);
    }

    static void forgetLastSignedInAccount(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
