/*
 * A shared failure callback for a consent information update that drops the error, so a failed
 * update produces no log entry, retry or message.
 */
package app.telnofen.async;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

public final class EmptyConsentListener implements ConsentInformation.OnConsentInfoUpdateFailureListener {
    public static final EmptyConsentListener INSTANCE = new EmptyConsentListener();

    @Override
    public final void onConsentInfoUpdateFailure(FormError formError) {
        // Intentionally ignored.
    }
}
