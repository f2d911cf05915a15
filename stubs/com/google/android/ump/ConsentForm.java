// Stand-in for the User Messaging Platform's consent form (UMP SDK), which can't be reached here: a
// plain dialog asking for consent. Its button records consent as OBTAINED; once the dialog is
// dismissed the dismissed listener gets null. A form can be shown once.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public final class ConsentForm {
    /** FormError code for a misuse of the form. */
    private static final int INVALID_OPERATION = 3;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final SharedPreferences prefs;
    private boolean shown;

    ConsentForm(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(ConsentInformation.PREFS, Context.MODE_PRIVATE);
    }

    public void show(Activity activity, final OnConsentFormDismissedListener onDismissed) {
        if (shown) {
            onDismissed.onConsentFormDismissed(new FormError(INVALID_OPERATION, "ConsentForm#show can only be invoked once."));
            return;
        }
        shown = true;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This app and its partners use data from this device to show ads and to measure how the app is used. Do you consent?")
                .setCancelable(false)
                .setPositiveButton("Consent", (d, which) -> prefs.edit()
                        .putInt(ConsentInformation.KEY_CONSENT_STATUS, ConsentInformation.ConsentStatus.OBTAINED)
                        .apply())
                .create();
        dialog.setOnDismissListener(d -> onDismissed.onConsentFormDismissed(null));
        dialog.show();
    }
}
