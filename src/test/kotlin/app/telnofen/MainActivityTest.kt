package app.telnofen

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.ump.ConsentInformation
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import android.widget.TextView

/** Start-up, sign-in and sign-out, from the launcher intent against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MainActivityTest {
    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own host and
     * no activity carries over between tests.
     */
    private val host = AppHost()
    /**
     * A getter, so every use reads whatever activity the host holds at that moment rather than one
     * captured when the test started.
     */
    private val activity get() = host.activity

    @After
    fun close() = host.close()

    private fun destination() = host.destination()

    private fun menuVisible(id: Int) = activity.navigationView.menu.findItem(id).isVisible

    private fun signIn() = host.signIn()

    @Test
    fun startShowsTheSignInScreen() {
        assertEquals(R.id.signInFragment, destination())
        assertEquals("TelnoFen", activity.supportActionBar?.title)
        assertTrue(activity.findViewById<TextView>(R.id.welcome_text).text.contains("tender notices"))
        assertTrue(activity.toggle.isDrawerIndicatorEnabled)
        assertEquals(View.VISIBLE, activity.fab.visibility)
        assertTrue(menuVisible(R.id.nav_login) && !menuVisible(R.id.nav_logout))
        assertEquals(View.GONE, activity.binding.overlayLayout.visibility)
        // Consent and the "notices" notification channel are both set up during start-up, before
        // any sign-in.
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED, activity.consentInformation?.consentStatus)
        assertTrue(activity.getSystemService(NotificationManager::class.java).getNotificationChannel("notices") != null)
        val snackbarText = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        // The first snackbar on a fresh start is the privacy prompt.
        assertEquals(activity.getString(R.string.configure_privacy), snackbarText.text.toString())
        host.screenshot("start")
    }

    @Test
    fun signInExchangesTheGoogleTokenAndRegistersTheDevice() {
        activity.findViewById<View>(R.id.signin_button).performClick()
        // The progress dialog opens on the tap and is checked closed again only after the device
        // token has been registered.
        assertTrue(activity.progressDialog.isShowing)
        host.answerSignIn("user@telnofen.app", "Ursula User")
        // Waits on both the destination and the API token, so the header and menu checks below run
        // after the Google token has been exchanged.
        host.idle { destination() == R.id.noticesFragment && activity.apiToken != null }
        val header = activity.navigationView.getHeaderView(0)
        assertEquals("user@telnofen.app", header.findViewById<TextView>(R.id.nav_header_email).text)
        assertEquals("Ursula User", header.findViewById<TextView>(R.id.nav_header_name).text)
        assertTrue(menuVisible(R.id.nav_logout) && !menuVisible(R.id.nav_login) && menuVisible(R.id.nav_subscribe))
        assertEquals(View.VISIBLE, activity.binding.overlayLayout.visibility)
        val deviceToken = FirebaseMessaging.getInstance().token.result
        host.idle { deviceToken in host.api.deviceTokens("user@telnofen.app") }
        assertFalse(activity.progressDialog.isShowing)
        // the newest notification batch is posted, and opens its notices
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        host.idle { notifications.allNotifications.isNotEmpty() }
        // Exactly one notification must have been posted; single() fails on none or several. Its
        // content intent carries the batch to open.
        val batch = shadowOf(notifications.allNotifications.single().contentIntent).savedIntent
        assertEquals(5L, batch.getLongExtra("NOTIFICATION_BATCH_ID", 0))
    }

    @Test
    fun signOutDeregistersAndShowsTheSignInScreen() {
        signIn()
        val deviceToken = FirebaseMessaging.getInstance().token.result
        host.idle { deviceToken in host.api.deviceTokens("user@telnofen.app") }

        activity.navigationView.menu.performIdentifierAction(R.id.nav_logout, 0)
        host.idle { destination() == R.id.signInFragment }

        // Sign-out clears the API token and the Google account, and removes the device token from
        // the API.
        assertNull(activity.apiToken)
        assertNull(GoogleSignIn.getLastSignedInAccount(activity))
        assertFalse(deviceToken in host.api.deviceTokens("user@telnofen.app"))
        assertTrue(menuVisible(R.id.nav_login))
    }

    @Test
    fun anExpiredApiTokenIsExchangedAgainAndTheCallRetried() {
        signIn()
        // A token the server refuses; the list below only fills if the app exchanges the Google
        // token again and repeats the call.
        activity.apiToken = "expired"
        activity.navigationView.menu.performIdentifierAction(R.id.nav_future_opportunities, 0)
        host.idle { (activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.notice_list).adapter?.itemCount ?: 0) > 0 }
        assertNotEquals("expired", activity.apiToken)
    }

    @Test
    fun aNoticeOpenedSignedOutAsksToSignInInsteadOfFailing() {
        // No signIn() first, so the NOTICE_ID intent arrives while signed out.
        host.controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("NOTICE_ID", 1001L))
        // The ask to sign in shows up as an activity started for result with request code 9001.
        host.idle { shadowOf(activity).peekNextStartedActivityForResult()?.requestCode == 9001 }
        // the page's lookup shows its error once its answer is back on the main thread
        host.idle { host.snackbarText() == activity.getString(R.string.generic_error) }
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        signIn()
        // Each pair is a drawer item and the destination it should reach, tried in order. The last
        // pair returns to the notices list.
        for ((item, destination) in listOf(R.id.nav_search to R.id.searchFragment, R.id.nav_profiles to R.id.profilesFragment,
                R.id.nav_notifications to R.id.notificationsFragment, R.id.nav_subscribe to R.id.subscriptionsFragment,
                R.id.nav_settings to R.id.settingsFragment, R.id.nav_open_tenders to R.id.noticesFragment)) {
            activity.navigationView.menu.performIdentifierAction(item, 0)
            host.idle { destination() == destination }
        }
    }
}
