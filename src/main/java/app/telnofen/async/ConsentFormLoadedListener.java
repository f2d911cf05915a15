/*
 * Receives a newly loaded consent form and stores it on the activity. It shows the form only when
 * the activity's consent information reports the REQUIRED status. Closing the form is handled by
 * ConsentDialogDismissListener, which hands control back to showConsentForm.
 */
package app.telnofen.async;

import app.telnofen.MainActivity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import kotlin.jvm.internal.Intrinsics;

public final class ConsentFormLoadedListener implements UserMessagingPlatform.OnConsentFormLoadSuccessListener {
    public final MainActivity activity;

    @Override
    public final void onConsentFormLoadSuccess(ConsentForm consentForm) {
        MainActivity mainActivity = activity;
        // The form is stored before the status check, so the activity keeps the latest form even
        // when it is not shown.
        mainActivity.consentForm = consentForm;
        ConsentInformation consentInformation = mainActivity.consentInformation;
        Integer status;
        // Without consent information the status stays null and no form is shown. An unknown
        // status (0) also skips it.
        if (consentInformation == null) {
            status = null;
        } else {
            status = consentInformation.getConsentStatus();
        }

        // Show the consent form only when consent is required
        if (status != null && status.intValue() == ConsentInformation.ConsentStatus.REQUIRED) {
            ConsentForm form = mainActivity.consentForm;
            // This re-reads the field assigned above, so the check fails only if the loader
            // delivered a null form.
            if (form != null) {
                ConsentDialogDismissListener dismissListener = new ConsentDialogDismissListener(mainActivity);
                form.show(mainActivity, dismissListener);
            }
        }

    }

    public ConsentFormLoadedListener(MainActivity activity) {
        this.activity = activity;
    }
}
