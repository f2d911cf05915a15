/*
 * Preference listener that starts EmailNotificationsCoroutine with each new value, using the
 * settings fragment, which must implement CoroutineScope, as the launch receiver. The launched job
 * is a child of that scope, so cancelling the scope cancels any update still running, and each
 * change starts a separate job.
 */
package app.telnofen.ui.listeners;

import androidx.preference.Preference;

import app.telnofen.ui.fragments.SettingsFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * A listener that handles a preference change with the new value.
 * <p>
 *     Coroutine is launched using the structured concurrency paradigm.
 * </p>
 *
 */
public final class EmailNotificationsChangeListener implements Preference.OnPreferenceChangeListener
{
    /** Container fragment. */
    public final SettingsFragment settingsFragment;

    /**
     * Callback with settings fragment.
     *
     * @param settingsFragment container fragment
     */
    public EmailNotificationsChangeListener(SettingsFragment settingsFragment) {
        // The same fragment serves as the scope and as the coroutine's argument for every change.
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The coroutine receives newValue, but true is returned at once. The preference is
        // therefore stored before the coroutine finishes, and the coroutine cannot veto the
        // change.
        BuildersKt.launch(
                settingsFragment,
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new EmailNotificationsCoroutine(
                        settingsFragment,
                        newValue,
                        null
                )
        );
        return true;
    }
}
