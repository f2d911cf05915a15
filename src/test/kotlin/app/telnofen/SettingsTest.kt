/*
 * Exercises the settings screen for four kinds of session: an ordinary signed-in user, a user with
 * an email subscription, an administrator, and the privacy-only mode reached while signed out. The
 * helpers drive the real UI. drawer() fires a navigation-menu item, tap() finds a preference's row
 * by key, scrolls to it and clicks it, and keys() flattens the screen's categories into an ordered
 * key list. Each test asserts that list first, because which preferences appear depends on the
 * session. It then checks each tap's effect in shared preferences, the search-suggestions
 * provider, Firebase collection flags, the API's device tokens or a started activity.
 */
package app.telnofen

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceManager
import app.telnofen.ui.fragments.NoticesFragment
import app.telnofen.ui.fragments.SearchFragment
import app.telnofen.ui.fragments.SettingsFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.perf.FirebasePerformance
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import java.time.Duration

/** The settings screen, from the app's start against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SettingsTest {
    private val host = AppHost()
    /**
     * These are getters rather than stored values, so each use reads the host's current activity
     * and its default shared preferences.
     */
    private val activity get() = host.activity
    private val pref get() = PreferenceManager.getDefaultSharedPreferences(activity)

    @After
    fun close() = host.close()

    /**
     * Only the email differs between sign-ins, and it picks the account each test uses.
     */
    private fun signIn(email: String) = host.signIn(email, "Test")

    private fun drawer(id: Int) {
        // performIdentifierAction runs the item's menu handler, as a tap on the drawer entry
        // would, with no flags.
        activity.navigationView.menu.performIdentifierAction(id, 0)
        host.idle()
    }

    /** Taps the row of the preference with [key] on the settings screen. */
    private fun tap(key: String) {
        val list = host.screen<SettingsFragment>().listView
        // The list's adapter implements PreferencePositionCallback, which maps a key to its row.
        // The row must be scrolled to and laid out by idling before
        // findViewHolderForAdapterPosition returns it, otherwise the !! throws.
        val position = (list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)
        list.scrollToPosition(position)
        host.idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        host.idle()
    }

    /**
     * Expects every top-level entry to be a PreferenceGroup holding the real preferences; a bare
     * top-level preference would fail the cast. Keys come back in display order, category by
     * category.
     */
    private fun keys(): List<String> = host.screen<SettingsFragment>().preferenceScreen.let { screen ->
        (0 until screen.preferenceCount).flatMap { c ->
            val group = screen.getPreference(c) as PreferenceGroup
            (0 until group.preferenceCount).map { group.getPreference(it).key }
        }
    }

    private fun snackbar() = host.snackbarText()

    /**
     * The number of stored recent searches: the row count the suggestions provider returns for an
     * empty query argument.
     */
    private fun suggestions() = activity.contentResolver.query(
        Uri.parse("content://app.telnofen.search.SearchSuggestionsProvider/search_suggest_query"),
        null, null, arrayOf(""), null)!!.use { it.count }

    @Test
    fun searchPreferencesChangeTheNextSearchAndHistoryAndTutorialsReset() {
        signIn("user@telnofen.app")
        host.dismissHelp()
        // The showcase library's seen-flags live in this preferences file. It is non-empty once
        // help has been dismissed, so the reset below can be checked by the file becoming empty.
        val showcases = activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE)
        assertTrue(showcases.all.isNotEmpty())
        // A search intent delivered to the running activity records bridge as a recent search.
        // Waiting for exactly 1 also shows the history started empty.
        host.controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bridge"))
        host.idle { suggestions() == 1 }

        activity.toolbar.menu.performIdentifierAction(R.id.action_settings, 0)
        host.idle { host.screen<Fragment>() is SettingsFragment }
        assertEquals("Settings", activity.supportActionBar?.title)
        // email_notifications is absent here; the next test subscribes the account before signing
        // in and finds it.
        assertEquals(listOf("download_full_notices", "download_all_notices", "clear_search_history",
            "enable_notice_notifications", "reset_help_tutorial", "enable_crash_reporting", "enable_analytics",
            "privacy", "terms_and_conditions"), keys())
        // Each tap flips one download switch. Their effect shows later on the notices screen's
        // query: summaryOnly false and count 0.
        tap("download_full_notices")
        tap("download_all_notices")
        tap("clear_search_history")
        assertEquals(activity.getString(R.string.settings_clear_search_history_complete), snackbar())
        assertEquals(0, suggestions())
        tap("reset_help_tutorial")
        assertEquals(activity.getString(R.string.settings_reset_help_tutorial_complete), snackbar())
        assertTrue(showcases.all.isEmpty())

        drawer(R.id.nav_open_tenders)
        host.idle { host.screen<Fragment>() is NoticesFragment }
        val query = host.screen<NoticesFragment>().searchQuery
        assertFalse(query.summaryOnly)
        assertEquals(0, query.count)
        // Advances the main looper's clock by a second before looking for a showcase view. One
        // being attached to the decor view shows the tutorial reset took effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val decor = activity.window.decorView as ViewGroup
        assertTrue((0 until decor.childCount).any { decor.getChildAt(it) is MaterialShowcaseView })
    }

    @Test
    fun notificationPreferencesRegisterTheDeviceAndPostEmailPreferences() {
        // The subscription exists on the API before sign-in, so the settings list built afterwards
        // already includes email_notifications.
        host.api.subscribe("user@telnofen.app", "telnofen_monthly")
        signIn("user@telnofen.app")
        // The test reads the same Firebase Messaging token the app registers, and then waits for
        // it to appear among the account's device tokens.
        val token = FirebaseMessaging.getInstance().token.result
        host.idle { token in host.api.deviceTokens("user@telnofen.app") }
        drawer(R.id.nav_settings)
        assertTrue("email_notifications" in keys())

        // Each tap toggles notifications. Off is expected to remove the device token from the API,
        // and on to register it again.
        tap("enable_notice_notifications")
        host.idle { token !in host.api.deviceTokens("user@telnofen.app") }
        tap("enable_notice_notifications")
        host.idle { token in host.api.deviceTokens("user@telnofen.app") }

        tap("email_notifications")
        assertTrue(pref.getBoolean("email_notifications", false))
        // The API now holds it: signing in again brings it back over a local false.
        host.idle {
            // The block is the idle condition. Each pass writes false locally, re-authenticates
            // and returns the stored value, so it succeeds once authentication has written the
            // API's true back.
            pref.edit().putBoolean("email_notifications", false).commit()
            activity.authenticate()
            pref.getBoolean("email_notifications", false)
        }
    }

    @Test
    fun administratorPreferences() {
        signIn("admin@telnofen.app")
        drawer(R.id.nav_settings)
        // dropWhile skips the ordinary entries before enable_debtorhub. This compares only the
        // administrator rows and the diagnostics and legal rows after them.
        assertEquals(listOf("enable_debtorhub", "enable_crash_reporting", "enable_analytics", "update_play_services",
            "force_crash", "privacy", "terms_and_conditions"), keys().dropWhile { it != "enable_debtorhub" })
        host.dismissHelp()
        host.screenshot("settings")

        tap("update_play_services")
        // update_play_services is expected to open a dialog, which is dismissed so it does not
        // cover later taps.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.dismiss()
        // force_crash throws from the click handler, so the exception surfaces out of tap()
        // carrying the message Test Crash.
        assertEquals("Test Crash", assertThrows(RuntimeException::class.java) { tap("force_crash") }.message)

        tap("enable_debtorhub")
        assertEquals(activity.getString(R.string.settings_enable_debtorhub_complete), snackbar())
        assertTrue(pref.getBoolean("enable_debtorhub", false))
        drawer(R.id.nav_search)
        host.idle { host.screen<Fragment>() is SearchFragment }
        // With enable_debtorhub on, the search form's region list holds only New Zealand.
        assertEquals(listOf("New Zealand"), host.screen<SearchFragment>().regions.map { it.name })
    }

    @Test
    fun privacyOnlyModeFromTheSignInSnackbarAndWhenSignedOut() {
        // configure_privacy starts false and is expected to be set by opening settings from the
        // sign-in snackbar's action.
        assertFalse(pref.getBoolean("configure_privacy", false))
        // While signed out, the activity shows a snackbar whose action leads to settings; its
        // button is found by the Material library's id.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        host.idle { host.screen<Fragment>() is SettingsFragment }
        val diagnostics = listOf("enable_crash_reporting", "enable_analytics", "privacy", "terms_and_conditions")
        // Privacy-only mode lists just the two diagnostics switches and the two legal links.
        assertEquals(diagnostics, keys())
        assertTrue(pref.getBoolean("configure_privacy", false))
        host.screenshot("settings_privacy")

        // One tap turns each collection switch off, so both start on. Turning analytics off also
        // stops performance collection.
        tap("enable_crash_reporting")
        assertFalse(FirebaseCrashlytics.getInstance().collectionEnabled)
        tap("enable_analytics")
        assertFalse(FirebaseAnalytics.getInstance(activity).collectionEnabled)
        assertFalse(FirebasePerformance.getInstance().isPerformanceCollectionEnabled)
        tap("privacy")
        // nextStartedActivity takes each intent off the queue as it is read, so every assertion
        // sees the link just tapped.
        assertEquals("https://provider.example/privacy", shadowOf(activity).nextStartedActivity.dataString)
        tap("terms_and_conditions")
        assertEquals("https://portal.example/terms", shadowOf(activity).nextStartedActivity.dataString)

        activity.onBackPressed()
        host.idle { host.screen<Fragment>() !is SettingsFragment }
        // Leaving settings leaves no snackbar. Reopening settings from the drawer while still
        // signed out gives the same four rows.
        assertNull(snackbar())
        drawer(R.id.nav_settings)
        assertEquals(diagnostics, keys())
    }
}
