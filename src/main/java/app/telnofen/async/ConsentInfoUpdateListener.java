package app.telnofen.async;

import app.telnofen.MainActivity;

import com.google.android.ump.ConsentInformation;

/**
 * Holds only the activity passed in and keeps no other state.
 */
public final class ConsentInfoUpdateListener implements ConsentInformation.OnConsentInfoUpdateSuccessListener {
    public final MainActivity activity;

    public ConsentInfoUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        // The survey form is loaded only when the consent information says one is available.
        ConsentInformation consentInformation = activity.consentInformation;
        if (consentInformation != null && consentInformation.isConsentFormAvailable()) {
            activity.showConsentForm();
        }
    }
}
