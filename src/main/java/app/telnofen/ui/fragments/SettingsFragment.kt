/*
 * Builds the app's settings screen in code rather than from XML, choosing which groups appear from
 * a privacy-only mode flag and the user's role. onCreatePreferences works out that flag from saved
 * state, fragment arguments and the login menu item, then adds categories and preferences in
 * display order and attaches the finished screen. Each interactive preference gets a listener from
 * app.telnofen.ui.listeners, most of them holding a reference to this fragment. The
 * shared-preferences flag "configure_privacy" is set here and read by the sign-in screen. The
 * other lifecycle methods adjust the host activity's toolbar, floating button and menu, and log a
 * screen view.
 */
package app.telnofen.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.telnofen.MainActivity
import app.telnofen.R
import app.telnofen.ui.listeners.AnalyticsPreferenceListener
import app.telnofen.ui.listeners.CrashlyticsPreferenceListener
import app.telnofen.ui.listeners.CrashTestPreferenceListener
import app.telnofen.ui.listeners.EmailNotificationsChangeListener
import app.telnofen.ui.listeners.SettingsClearSearchHistoryListener
import app.telnofen.ui.listeners.SettingsEnableSnackbarListener
import app.telnofen.ui.listeners.SettingsPlayServicesListener
import app.telnofen.ui.listeners.SettingsPreferenceChangeListener
import app.telnofen.ui.listeners.SettingsPrivacyListener
import app.telnofen.ui.listeners.SettingsResetTutorialListener
import app.telnofen.ui.listeners.TermsLinkPreferenceListener
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

@Suppress("PrivatePropertyName")
class SettingsFragment : PreferenceFragmentCompat(), CoroutineScope by MainScope() {

    private var configurePrivacy = false
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // mainActivity is set by whichever of onCreatePreferences, onCreateView or onResume runs
        // first. The cast assumes the host is MainActivity; any other host makes it throw
        // ClassCastException.
        if (!this::mainActivity.isInitialized) {
            mainActivity = activity as MainActivity
        }
        val context = preferenceManager!!.context

        val screen = preferenceManager!!.createPreferenceScreen(context)
        // Bundle.getBoolean returns false for a missing key, not null. So whenever
        // savedInstanceState is non-null, the arguments are never read. Arguments are only
        // consulted on a first creation, and the default false applies only when both are null.
        configurePrivacy = savedInstanceState?.getBoolean(CONFIGURE_PRIVACY)
                ?: arguments?.getBoolean(CONFIGURE_PRIVACY) ?: false
        // Opening settings once marks privacy as configured. SignInFragment reads the same key and
        // stops showing its "configure privacy" snackbar once it is true.
        if (!preferenceManager!!.sharedPreferences!!.getBoolean("configure_privacy", false)) {
            preferenceManager!!.sharedPreferences!!.edit().putBoolean("configure_privacy", true)
                    .apply()
        }

        //
        // While the login menu item is visible, only the diagnostics and privacy
        // settings are shown.
        //
        try {
            // If the lookup throws UninitializedPropertyAccessException, configurePrivacy keeps the
            // value it got from saved state or arguments.
            if (mainActivity.navigationView.menu.findItem(R.id.nav_login).isVisible) {
                // The flag can only be raised here, never cleared. A value of true from saved
                // state or arguments therefore stays true whatever the menu shows.
                configurePrivacy = true
            }
        } catch (e: UninitializedPropertyAccessException) {

        }

        // In privacy-only mode the Search and Notifications categories are skipped entirely,
        // leaving just Diagnostics. Preferences appear in the order they are added, so this block
        // must stay before the Diagnostics code to keep those groups at the top.
        if (!configurePrivacy) {
            val searchPreferenceCategory = PreferenceCategory(context)
            searchPreferenceCategory.setTitle(R.string.search)
            screen.addPreference(searchPreferenceCategory)

            //
            // Full Notices
            //
            val downloadFullNoticesPreference = SwitchPreferenceCompat(context)
            // The key ties the switch to the shared-preferences value of the same name. The
            // default of false is used until the user first toggles it.
            downloadFullNoticesPreference.key = SettingsFragment.KEY_DOWNLOAD_FULL_NOTICES

            downloadFullNoticesPreference.setTitle(R.string.settings_download_full_notices_title)
            downloadFullNoticesPreference.setSummary(R.string.settings_download_full_notices_summary)
            downloadFullNoticesPreference.setDefaultValue(false)
            searchPreferenceCategory.addPreference(downloadFullNoticesPreference)

            //
            // Download All Notices
            //
            val downloadAllNoticesPreference = SwitchPreferenceCompat(context)
            downloadAllNoticesPreference.key = SettingsFragment.KEY_DOWNLOAD_ALL_NOTICES
            downloadAllNoticesPreference.setTitle(R.string.settings_download_all_notices_title)
            downloadAllNoticesPreference.setSummary(R.string.settings_download_all_notices_summary)
            downloadAllNoticesPreference.setDefaultValue(false)
            searchPreferenceCategory.addPreference(downloadAllNoticesPreference)

            //
            // Clear Search History
            //
            val clearSearchHistoryPreference = Preference(context)
            clearSearchHistoryPreference.key = SettingsFragment.KEY_CLEAR_SEARCH_HISTORY
            clearSearchHistoryPreference.setTitle(R.string.settings_clear_search_history_title)
            clearSearchHistoryPreference.setSummary(R.string.settings_clear_search_history_summary)
            // The click listener gets this fragment so it can reach the fragment's context and
            // activity when the item is tapped.
            clearSearchHistoryPreference.onPreferenceClickListener = SettingsClearSearchHistoryListener(this)
            searchPreferenceCategory.addPreference(clearSearchHistoryPreference)

            //
            // Notifications
            //
            val notificationsCategory = PreferenceCategory(context)
            notificationsCategory.setTitle(R.string.settings_notifications_heading)
            screen.addPreference(notificationsCategory)

            //
            // Notice Notifications
            //
            val noticeNotificationsPreference = SwitchPreferenceCompat(context)
            noticeNotificationsPreference.key = SettingsFragment.KEY_ENABLE_NOTICE_NOTIFICATIONS
            noticeNotificationsPreference.setTitle(R.string.settings_enable_notice_notifications_title)
            noticeNotificationsPreference.setSummary(R.string.settings_enable_notice_notifications_summary)
            noticeNotificationsPreference.setDefaultValue(true)
            // Changes to the notice-notification switch go through
            // SettingsPreferenceChangeListener. Whether the new value is accepted depends on what
            // that listener returns.
            noticeNotificationsPreference.setOnPreferenceChangeListener(
                    SettingsPreferenceChangeListener(this))
            notificationsCategory.addPreference(noticeNotificationsPreference)

            //
            // Only for users with a subscription
            //
            if (mainActivity.hasSubscription(null)) {

                //
                // Email notifications
                //
                val emailNotificationsPreference = SwitchPreferenceCompat(context)
                emailNotificationsPreference.key = SettingsFragment.KEY_EMAIL_NOTIFICATIONS
                emailNotificationsPreference.setTitle(R.string.settings_email_notifications_title)
                emailNotificationsPreference.setSummary(R.string.settings_email_notifications_summary)
                emailNotificationsPreference.setDefaultValue(false)
                emailNotificationsPreference.setOnPreferenceChangeListener(
                        EmailNotificationsChangeListener(
                                this))
                notificationsCategory.addPreference(emailNotificationsPreference)
            }

            // The reset-tutorial item goes into the Notifications category. It therefore appears
            // under that heading and is also hidden in privacy-only mode.
            val resetTutorialPreference = Preference(context)
            resetTutorialPreference.key = SettingsFragment.KEY_RESET_HELP_TUTORIAL
            resetTutorialPreference.setTitle(R.string.settings_reset_help_tutorial_title)
            resetTutorialPreference.setSummary(R.string.settings_reset_help_tutorial_summary)
            resetTutorialPreference.onPreferenceClickListener = SettingsResetTutorialListener(this)
            notificationsCategory.addPreference(resetTutorialPreference)

        }

        //
        // Diagnostics
        //
        val diagnosticsCategory = PreferenceCategory(context)
        diagnosticsCategory.setTitle(R.string.settings_diagnostics_heading)
        screen.addPreference(diagnosticsCategory)
        // The Administrator role is checked separately at each of three places. Each admin-only
        // item keeps its own position: this switch comes first in Diagnostics, and the Play
        // Services and crash-test items come after the analytics switch.
        if (mainActivity.hasRole("Administrator")) {
            val enableDebtorhubPreference = SwitchPreferenceCompat(context)
            enableDebtorhubPreference.key = SettingsFragment.KEY_ENABLE_DEBTORHUB
            enableDebtorhubPreference.setTitle(R.string.settings_enable_debtorhub_title)
            enableDebtorhubPreference.setSummary(R.string.settings_enable_debtorhub_summary)
            enableDebtorhubPreference.setDefaultValue(false)
            enableDebtorhubPreference.setOnPreferenceChangeListener(
                    SettingsEnableSnackbarListener(this))
            diagnosticsCategory.addPreference(enableDebtorhubPreference)
        }

        val enableCrashlyticsPreference = SwitchPreferenceCompat(context)
        enableCrashlyticsPreference.key = SettingsFragment.KEY_ENABLE_CRASHLYTICS
        enableCrashlyticsPreference.setTitle(R.string.settings_enable_crash_reporting_title)
        enableCrashlyticsPreference.setSummary(R.string.settings_enable_crash_reporting_summary)
        enableCrashlyticsPreference.setDefaultValue(true)
        // This listener is passed as a single shared object rather than built per fragment, so it
        // has no reference to this fragment.
        enableCrashlyticsPreference.setOnPreferenceChangeListener(CrashlyticsPreferenceListener)
        diagnosticsCategory.addPreference(enableCrashlyticsPreference)

        val enableAnalyticsPreference = SwitchPreferenceCompat(context)

        enableAnalyticsPreference.key = SettingsFragment.KEY_ENABLE_ANALYTICS
        enableAnalyticsPreference.setTitle(R.string.settings_enable_analytics_title)
        enableAnalyticsPreference.setSummary(R.string.settings_enable_analytics_summary)
        enableAnalyticsPreference.setDefaultValue(true)
        // Unlike the crash-reporting switch, the analytics listener is built with this fragment.
        enableAnalyticsPreference.setOnPreferenceChangeListener(AnalyticsPreferenceListener(this))
        diagnosticsCategory.addPreference(enableAnalyticsPreference)

        //
        // Administrator
        //
        if (mainActivity.hasRole("Administrator")) {
            val updatePlayServicesPreference = Preference(context)
            updatePlayServicesPreference.key = SettingsFragment.KEY_UPDATE_PLAY_SERVICES
            updatePlayServicesPreference.setTitle(R.string.settings_update_play_services_title)
            updatePlayServicesPreference.setSummary(R.string.settings_update_play_services_summary)
            updatePlayServicesPreference.onPreferenceClickListener = SettingsPlayServicesListener(this)
            diagnosticsCategory.addPreference(updatePlayServicesPreference)
        }

        if (mainActivity.hasRole("Administrator")) {
            val testCrashPreference = Preference(context)
            testCrashPreference.key = SettingsFragment.KEY_TEST_CRASH
            testCrashPreference.setTitle(R.string.settings_force_crash_title)
            testCrashPreference.setSummary(R.string.settings_force_crash_summary)
            // The crash-test listener comes from a shared instance, as does the crash-reporting
            // listener above.
            testCrashPreference.onPreferenceClickListener = CrashTestPreferenceListener.instance
            diagnosticsCategory.addPreference(testCrashPreference)
        }

        // The privacy and terms items are added in every mode and for every role. They are always
        // the last two entries in Diagnostics.
        val privacyPreference = Preference(context)
        privacyPreference.key = SettingsFragment.KEY_PRIVACY
        privacyPreference.setTitle(R.string.settings_privacy_policy_title)
        privacyPreference.setSummary(R.string.settings_privacy_policy_summary)
        privacyPreference.onPreferenceClickListener = SettingsPrivacyListener(this)
        diagnosticsCategory.addPreference(privacyPreference)

        val termsAndConditionsPreference = Preference(context)
        termsAndConditionsPreference.key = SettingsFragment.KEY_TERMS_AND_CONDITIONS
        termsAndConditionsPreference.setTitle(R.string.settings_terms_and_conditions_title)
        termsAndConditionsPreference.setSummary(R.string.settings_terms_and_conditions_summary)
        termsAndConditionsPreference.onPreferenceClickListener = TermsLinkPreferenceListener(this)
        diagnosticsCategory.addPreference(termsAndConditionsPreference)


        //
        // Attach the built screen to this fragment
        //
        preferenceScreen = screen
    }

    lateinit var mainActivity: MainActivity

    /**
     * Stores the preference hierarchy state under "android:preferences" along with the
     * privacy-only flag. The flag is the first source onCreatePreferences checks when the fragment
     * is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        preferenceScreen?.let {
            val container = Bundle()
            it.saveHierarchyState(container)
            outState.putBundle("android:preferences", container)
        }
        outState.putBoolean(CONFIGURE_PRIVACY, configurePrivacy)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call onCreateOptionsMenu would not be invoked, and the settings action
        // would stay visible while settings is open.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // This fragment adds no menu items of its own; it only hides the activity's settings
        // entry. If that item is not in the menu, the safe call does nothing.
        menu.findItem(R.id.action_settings)?.setVisible(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        if (!this::mainActivity.isInitialized) {
            mainActivity = activity as MainActivity
        }

        mainActivity.fab.show()
        mainActivity.supportActionBar?.apply {
            setTitle(R.string.action_settings)
        }

        mainActivity.updateNavigationIcon(true)

        // The activity chrome is updated before the preference list view is created by the
        // superclass.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {

        if (!this::mainActivity.isInitialized) {
            mainActivity = activity as MainActivity
        }

        // analytics is nullable, so no screen view is logged when it is null. The class's simple
        // name is sent as both the screen name and the screen class.
        mainActivity.analytics?.logEvent(
                FirebaseAnalytics.Event.SCREEN_VIEW,
                bundleOf(FirebaseAnalytics.Param.SCREEN_NAME to
                        this::class.java.simpleName, FirebaseAnalytics.Param.SCREEN_CLASS to
                        this::class.java.simpleName))
        super.onResume()
    }

    /**
     * The string keys below double as shared-preferences keys for the switches. Renaming one
     * leaves the value stored under the old key behind.
     */
    companion object {

        //
        // Argument and saved state key
        //
        const val CONFIGURE_PRIVACY = "CONFIGURE_PRIVACY"

        // Search
        internal const val KEY_DOWNLOAD_FULL_NOTICES = "download_full_notices"
        internal const val KEY_DOWNLOAD_ALL_NOTICES = "download_all_notices"
        internal const val KEY_CLEAR_SEARCH_HISTORY = "clear_search_history"

        //
        // Resets the help tutorial
        //
        internal const val KEY_RESET_HELP_TUTORIAL = "reset_help_tutorial"

        //
        // Notifications
        //
        internal const val KEY_ENABLE_NOTICE_NOTIFICATIONS = "enable_notice_notifications"
        internal const val KEY_EMAIL_NOTIFICATIONS = "email_notifications"

        //
        // Administrators only
        //
        internal const val KEY_ENABLE_DEBTORHUB = "enable_debtorhub"

        // Diagnostics
        internal const val KEY_ENABLE_CRASHLYTICS = "enable_crash_reporting"
        internal const val KEY_ENABLE_ANALYTICS = "enable_analytics"
        internal const val KEY_UPDATE_PLAY_SERVICES = "update_play_services"

        //
        // Crash test is an administrators-only feature
        //
        private const val KEY_TEST_CRASH = "force_crash"

        //
        // Public links
        //
        private const val KEY_PRIVACY = "privacy"
        private const val KEY_TERMS_AND_CONDITIONS = "terms_and_conditions"

        private const val defaultValue = 0
    }

}
