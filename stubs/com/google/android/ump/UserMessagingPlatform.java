// Stand-in for the User Messaging Platform (UMP SDK), which can't be reached here: it hands out the
// consent information, and loads a consent form when the last consent request made one available.
// Listeners are called on the main thread.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    /** FormError code for a request that can't be served as asked. */
    private static final int INVALID_OPERATION = 3;

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(final Context context, final OnConsentFormLoadSuccessListener onSuccess,
            final OnConsentFormLoadFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (new ConsentInformation(context).isConsentFormAvailable()) {
                onSuccess.onConsentFormLoadSuccess(new ConsentForm(context));
            } else {
                onFailure.onConsentFormLoadFailure(new FormError(INVALID_OPERATION, "No available form can be built."));
            }
        });
    }
}
