// Stand-in for the User Messaging Platform's consent information (UMP SDK), which can't be reached
// here. Consent follows the request's debug geography: from the EEA consent is REQUIRED (until the
// form has been answered: OBTAINED) and a form is available; from anywhere else it is NOT_REQUIRED
// and there is no form. The status is kept in this stand-in's own preferences file; listeners are
// called on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    static final String PREFS = "ump_consent_standin";
    static final String KEY_CONSENT_STATUS = "consent_status";
    static final String KEY_FORM_AVAILABLE = "form_available";

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * There is nothing to reach here, so the update never fails: the failure listener is never
     * called.
     */
    public void requestConsentInfoUpdate(Activity activity, final ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener onSuccess,
            OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConsentDebugSettings debugSettings = params.consentDebugSettings;
            // With no debug settings this stub always answers NOT_REQUIRED, whereas the UMP SDK
            // goes by where the device actually is and applies a debug geography only on test
            // devices.
            boolean fromEea = debugSettings != null
                    && debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            int status;
            if (!fromEea) {
                status = ConsentStatus.NOT_REQUIRED;
            } else if (getConsentStatus() == ConsentStatus.OBTAINED) {
                status = ConsentStatus.OBTAINED;
            } else {
                status = ConsentStatus.REQUIRED;
            }
            prefs.edit()
                    .putInt(KEY_CONSENT_STATUS, status)
                    .putBoolean(KEY_FORM_AVAILABLE, fromEea)
                    .apply();
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return prefs.getInt(KEY_CONSENT_STATUS, ConsentStatus.UNKNOWN);
    }

    public boolean isConsentFormAvailable() {
        return prefs.getBoolean(KEY_FORM_AVAILABLE, false);
    }
}
