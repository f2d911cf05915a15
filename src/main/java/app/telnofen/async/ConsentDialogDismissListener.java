/*
 * Runs when the consent form closes and calls the activity's showConsentForm again. The FormError
 * argument is never read, so a dismissal with an error takes the same path as one without.
 */
package app.telnofen.async;

import app.telnofen.MainActivity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ConsentDialogDismissListener implements ConsentForm.OnConsentFormDismissedListener {
    public final MainActivity activity;

    @Override
    public final void onConsentFormDismissed(FormError it) {
        MainActivity mainActivity = activity;
        mainActivity.showConsentForm();
    }

    public ConsentDialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }
}
