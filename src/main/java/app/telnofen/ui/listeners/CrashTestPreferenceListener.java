/*
 * Deliberately crashes the app when its preference is clicked, using one shared listener instance.
 */
package app.telnofen.ui.listeners;

import androidx.preference.Preference;

//
// click listener for the test crash preference
//
public final class CrashTestPreferenceListener implements Preference.OnPreferenceClickListener {
    public static final CrashTestPreferenceListener instance = new CrashTestPreferenceListener();

    /**
     * Never returns: the unchecked exception leaves the click handler without being caught here.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        //
        // force crash
        //
        throw new RuntimeException("Test Crash");
    }
}
