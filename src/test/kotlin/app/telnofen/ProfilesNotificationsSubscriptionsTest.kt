package app.telnofen

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.notice.sort.SortOrder
import app.telnofen.async.TextFormatUtils
import app.telnofen.model.api.NotificationBatchQuery
import app.telnofen.ui.fragments.NoticesFragment
import app.telnofen.ui.fragments.NotificationsFragment
import app.telnofen.ui.fragments.ProfilesFragment
import com.android.billingclient.api.BillingClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView
import java.time.Duration
import java.time.OffsetDateTime

/** Profiles, notification batches and subscriptions, signed in, against the API and billing stand-ins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProfilesNotificationsSubscriptionsTest {
    private val host = AppHost()
    private val activity get() = host.activity

    @After
    fun close() {
        host.close()
        // The test purchase lives on BillingClient as a class, not on the host, so it is cleared
        // here so that it does not reach the next test.
        BillingClient.clearPurchasesForTest()
    }

    /**
     * The navigation controller of the nav host fragment; the !! fails the test if that fragment
     * is missing.
     */
    private fun nav() = NavHostFragment.findNavController(activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!)

    private fun at(destination: Int) = nav().currentDestination?.id == destination

    /**
     * Also dismisses the help that shows after sign-in, so that it does not hide the first screen.
     */
    private fun signIn() {
        host.signIn()
        host.dismissHelp()
    }

    private fun drawer(item: Int) = activity.navigationView.menu.performIdentifierAction(item, 0)

    private fun menu(item: Int) = activity.toolbar.menu.performIdentifierAction(item, 0)

    private fun menuVisible(item: Int) = activity.navigationView.menu.findItem(item).isVisible

    /**
     * Depth-first with each parent before its children. A row holding a name TextView and then a
     * Button yields [row, name, button].
     */
    private fun views(v: View = activity.window.decorView): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * isShown drops gone or invisible views, and views under a hidden ancestor. Buttons are
     * TextViews, so their labels such as "OK" and "Subscribe" are included.
     */
    private fun texts(v: View = activity.window.decorView) = views(v).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    private fun shown(text: Int) = activity.getString(text) in texts()

    /**
     * Only the children laid out on screen, not the adapter's count. A missing list gives an empty
     * result rather than an exception.
     */
    private fun rows(list: Int) = activity.findViewById<RecyclerView>(list)?.let { r -> (0 until r.childCount).map { r.getChildAt(it) } }.orEmpty()

    /** Waits out the help's delay; the help shown, if any, is its text. */
    private fun help(): List<String> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // The text inside each showcase view, for example [help text, "OK"]; empty when no help is
        // showing.
        return views().filterIsInstance<MaterialShowcaseView>().flatMap { texts(it) }
    }


    @Test
    fun profilesListTheSavedSearchesOpenTheirResultsAndDeleteThem() {
        signIn()
        drawer(R.id.nav_profiles)
        host.idle { rows(R.id.profile_list).size == 1 }
        assertEquals("Profiles", activity.supportActionBar?.title)
        assertEquals(listOf("Road works", "Saved search"), texts(rows(R.id.profile_list)[0]))
        assertEquals(listOf(activity.getString(R.string.help_profiles), "OK"), help())
        host.dismissHelp()
        host.screenshot("profiles")

        rows(R.id.profile_list)[0].performClick()
        host.idle { at(R.id.noticesFragment) }
        assertEquals("road", host.screen<NoticesFragment>().searchQuery.text)
        // The profile's stored query is restored, region included.
        assertEquals("2", host.screen<NoticesFragment>().searchQuery.region)

        activity.onBackPressed()
        host.idle { at(R.id.profilesFragment) && rows(R.id.profile_list).size == 1 }
        // Help for profiles shows only once.
        assertTrue(help().isEmpty())
        rows(R.id.profile_list)[0].performLongClick()
        menu(R.id.action_delete_profile)
        host.idle { shown(R.string.profile_deleted) }
        // The row disappears at once; the refresh then confirms that the server holds no profiles
        // either.
        assertTrue(rows(R.id.profile_list).isEmpty())
        menu(R.id.action_refresh)
        host.idle { host.screen<ProfilesFragment>().dataSource.queries?.isEmpty() == true }
    }

    @Test
    fun deletingNeedsASelectionAndSaysWhenTheServerRefusesAndASwipeReloads() {
        signIn()
        drawer(R.id.nav_profiles)
        host.idle { rows(R.id.profile_list).size == 1 }
        menu(R.id.action_delete_profile)
        host.idle { shown(R.string.profile_no_selection) }

        // The profile is deleted elsewhere (another device of the account) after the list loaded.
        val profiles = host.screen<ProfilesFragment>()
        val id = profiles.dataSource.queries!![0].id
        // Deletes the profile on the server behind the screen's back. The screen still lists it,
        // so the next delete is refused and the row stays.
        activity.okHttpClient.newCall(Request.Builder().url("https://backend.example/api/v1/SavedSearchQueries/$id").delete().build()).execute().close()
        rows(R.id.profile_list)[0].performLongClick()
        menu(R.id.action_delete_profile)
        host.idle { shown(R.string.profile_not_deleted) }
        assertEquals(1, rows(R.id.profile_list).size)

        // A swipe reloads from the server, which is now empty.
        host.swipe(profiles.binding!!.outerRefreshLayout)
        host.idle { profiles.dataSource.queries?.isEmpty() == true && !profiles.binding!!.outerRefreshLayout.isRefreshing }
    }

    @Test
    fun notificationsListTheBatchesNewestFirstAndOpenTheirNotices() {
        signIn()
        drawer(R.id.nav_notifications)
        host.idle { rows(R.id.notification_list).size == 5 }
        assertEquals("Notifications", activity.supportActionBar?.title)
        // Formatted through TextFormatUtils, so the expected string follows that format rather
        // than a fixed one.
        val newest = TextFormatUtils.formatDateTime(OffsetDateTime.parse("2026-12-14T07:00:00+13:00"))
        assertEquals(listOf(newest, "0 new", "2 updated"), texts(rows(R.id.notification_list)[0]))
        // drop(1) skips the row's date.
        assertEquals(listOf("1 new", "2 updated"), texts(rows(R.id.notification_list)[2]).drop(1))
        assertEquals(listOf(activity.getString(R.string.help_notifications_empty), "OK"), help())
        host.dismissHelp()
        assertTrue(shown(R.string.subscription_required_notifications) && shown(R.string.subscribe))
        host.screenshot("notifications")

        // Newest first, batches 5, 4, 3, so row 2 is batch 3, which holds three notices.
        rows(R.id.notification_list)[2].performClick()
        host.idle { at(R.id.noticesFragment) && rows(R.id.notice_list).size == 3 }
        assertEquals(3L, host.screen<NoticesFragment>().searchQuery.notificationBatchId)
        assertEquals("Notification results", activity.supportActionBar?.title)

        activity.onBackPressed()
        host.idle { at(R.id.notificationsFragment) && rows(R.id.notification_list).size == 5 }
        // The empty-notifications help does not show again on return.
        assertFalse(activity.getString(R.string.help_notifications_empty) in help())
        menu(R.id.action_refresh)
        host.idle { rows(R.id.notification_list).size == 5 && !host.screen<NotificationsFragment>().notifications.isLoading }

        views().filterIsInstance<Button>().first { it.text == activity.getString(R.string.subscribe) }.performClick()
        host.idle { at(R.id.subscriptionsFragment) }
        assertEquals("Subscribe", activity.supportActionBar?.title)
    }

    @Test
    fun batchesArePagedAndARefreshStartsAgainAtTheFirstPage() {
        signIn()
        // Asks for batches two at a time, newest first, from offset 0. Five batches take the
        // offsets 0, 2 and 4, the last page holding one, which is why the query ends at offset 4.
        nav().navigate(R.id.notificationsFragment, bundleOf("NOTIFICATION_BATCH_QUERY" to NotificationBatchQuery(2, SortOrder.DESC, 0)))
        host.idle { at(R.id.notificationsFragment) }
        val batches = host.screen<NotificationsFragment>().notifications
        host.idle { batches.endReached }
        assertEquals(listOf(5L, 4L, 3L, 2L, 1L), batches.batches!!.map { it.id })
        assertEquals(4, batches.notificationBatchQuery.offset)

        host.swipe(host.screen<NotificationsFragment>().binding!!.outerRefreshLayout)
        // A refresh starts again from the first page and must come back to the same five batches
        // in the same order.
        host.idle { !batches.isLoading && batches.batches!!.size == 5 && rows(R.id.notification_list).size == 5 }
        assertEquals(listOf(5L, 4L, 3L, 2L, 1L), batches.batches!!.map { it.id })
    }

    private fun openSubscriptions(item: Int) {
        drawer(item)
        // Three plans are offered, and their rows must be laid out before plan() reads them.
        host.idle { rows(R.id.subscription_list).size == 3 }
    }

    /** The plan's row: its name, then each shown label and button, e.g. [TelnoFen Monthly, …, Subscribe]. */
    private fun plan(row: Int) = texts(rows(R.id.subscription_list)[row])

    @Test
    fun subscribeStartsTheBillingFlowWhichEndsUnpaidAndChangesNothing() {
        signIn()
        openSubscriptions(R.id.nav_subscribe)
        assertEquals("Subscribe", activity.supportActionBar?.title)
        assertEquals(listOf("TelnoFen Monthly", "Export search results and get email alerts for new notices, billed monthly.", "Subscribe"), plan(0))
        assertEquals("Subscribe", plan(1).last())
        host.screenshot("subscriptions")

        // Tapping Subscribe on the first plan starts the billing flow. The flow ends without
        // payment, which the checks below show left nothing changed.
        views(rows(R.id.subscription_list)[0]).first { it.id == R.id.subscription_row_item_subscribe }.performClick()
        host.idle()
        menu(R.id.action_refresh)
        host.idle { activity.subscriptions.subscriptions != null }
        // No subscription is seen, in hasSubscription(null) or in the drawer, after the refresh.
        assertFalse(activity.hasSubscription(null))
        assertTrue(menuVisible(R.id.nav_subscribe) && !menuVisible(R.id.nav_subscriptions))
        assertEquals(View.VISIBLE, activity.binding.overlayLayout.visibility)
        host.idle { rows(R.id.subscription_list).size == 3 }
        assertEquals("Subscribe", plan(0).last())
        assertFalse(shown(R.string.purchase_error))
    }

    private fun restartWithPurchase(registered: Boolean) {
        signIn()
        // Puts a purchase of the annual plan in BillingClient's test store. Only when registered
        // does the server also know its token. Recreating the activity makes it find the purchase
        // as it starts.
        BillingClient.setPurchaseForTest("telnofen_annual", "purchase-token-1")
        if (registered) host.api.registerPurchaseToken("purchase-token-1", "telnofen_annual")
        host.controller.recreate()
    }

    /**
     * single() requires exactly one stored purchase.
     */
    private fun acknowledged() = activity.subscriptions.billingClient.queryPurchases(BillingClient.SkuType.SUBS).purchasesList!!.single().isAcknowledged

    @Test
    fun aStorePurchaseIsVerifiedAcknowledgedAndSubscribesTheAccount() {
        restartWithPurchase(registered = true)
        // A verified purchase subscribes the account, switches the drawer item and hides the
        // overlay.
        host.idle { activity.hasSubscription("telnofen_annual") && menuVisible(R.id.nav_subscriptions) }
        assertFalse(menuVisible(R.id.nav_subscribe))
        assertEquals(View.GONE, activity.binding.overlayLayout.visibility)
        assertTrue(acknowledged())

        openSubscriptions(R.id.nav_subscriptions)
        assertEquals("Subscriptions", activity.supportActionBar?.title)
        // The purchased plan's row offers Manage, while the other plan still offers Subscribe.
        assertEquals(listOf("Subscribed", "Manage"), plan(1).takeLast(2))
        assertEquals("Subscribe", plan(0).last())
        host.screenshot("subscribed")
    }

    @Test
    fun aStorePurchaseTheServerCannotVerifyIsNotAcknowledgedAndSubscribesNothing() {
        restartWithPurchase(registered = false)
        // The server cannot verify the token, so an error shows, the purchase stays unacknowledged
        // and the account stays unsubscribed.
        host.idle { shown(R.string.purchase_error) }
        assertFalse(acknowledged())
        assertFalse(activity.hasSubscription(null))
        assertTrue(menuVisible(R.id.nav_subscribe) && !menuVisible(R.id.nav_subscriptions))
    }
}
