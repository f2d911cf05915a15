/*
 * A shared listener for a failed consent form load that discards the FormError, so a load failure
 * leaves no log, retry or visible message.
 */
package app.telnofen.async;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class NoOpConsentErrorListener implements UserMessagingPlatform.OnConsentFormLoadFailureListener {
    public static final NoOpConsentErrorListener INSTANCE = new NoOpConsentErrorListener();

    @Override
    public final void onConsentFormLoadFailure(FormError formError) {
        // Intentionally ignored.
    }
}
