/*
 * Robolectric tests of the notices result list (NoticesFragment), reached through search intents,
 * the drawer and a notification batch intent. search() sends ACTION_SEARCH and waits until the
 * fragment holds that text, a nonzero searchQueryId and no running load. Tests then read
 * NoticesFragment.notices by index and compare them with direct NoticeDataSource or
 * SavedSearchQueryDataSource calls. Menu items, dialogs and snackbar text are the paths a user
 * sees, and each is checked here.
 */
package app.telnofen

import android.app.DownloadManager
import android.app.SearchManager
import android.content.Intent
import android.net.Uri
import android.content.DialogInterface
import android.os.Looper
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.core.view.descendants
import androidx.recyclerview.widget.RecyclerView
import app.telnofen.client.NoticeDataSource
import app.telnofen.client.SavedSearchQueryDataSource
import app.telnofen.ui.fragments.NoticesFragment
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

/** The result list: pages, refresh, merge, export, save as profile and its help. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NoticesTest {
    private val host = AppHost()
    private val activity get() = host.activity

    @After
    fun close() = host.close()

    private fun list(): NoticesFragment = host.screen()

    private fun titles() = list().let { f -> (0 until f.notices.count()).map { f.notices[it]!!.title } }

    private fun snackbar() = host.snackbarText()

    /** Opens the results of a search as the ACTION_SEARCH intent does. */
    private fun search(text: String) {
        host.controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, text))
        // Matching text alone could hold before the results arrive, so the search id and the
        // loading flag are checked as well.
        host.idle { list().searchQuery.text == text && list().notices.searchQueryId != 0L && !list().notices.isLoading }
    }

    @Test
    fun resultsPageInOnScrollAndRefresh() {
        host.signIn()
        search("a")
        assertEquals("a", activity.supportActionBar?.title)
        // The same query asked with count and offset 0; the test relies on its total and allIds
        // covering every result.
        val all = runBlocking { NoticeDataSource(activity.okHttpClient, null).search(list().searchQuery.copy(count = 0, offset = 0)) }!!
        // More than 20 results means at least one row lies beyond the first load.
        assertTrue(all.total > 20)
        // Scrolling to row 19, the twentieth, must lead the list to load every remaining result.
        activity.findViewById<RecyclerView>(R.id.notice_list).scrollToPosition(19)
        host.idle { list().notices.count() == all.total }
        // Same ids as the server, in the server's order.
        assertEquals(all.allIds, (0 until all.total).map { list().notices[it]!!.id })

        val searchId = list().notices.searchQueryId
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        // A refresh is seen as a new searchQueryId once loading stops.
        host.idle { list().notices.searchQueryId != searchId && !list().notices.isLoading }
        // After a refresh only the first page may be loaded, so only that prefix of allIds is
        // compared.
        assertEquals(all.allIds!!.take(list().notices.count()), (0 until list().notices.count()).map { list().notices[it]!!.id })
    }

    @Test
    fun drawerListsShowOpenFutureAndFavouriteNotices() {
        host.signIn()
        // Signing in lands on the open notices list, titled with its status.
        assertEquals(activity.getString(R.string.status_open), activity.supportActionBar?.title)
        activity.navigationView.menu.performIdentifierAction(R.id.nav_future_opportunities, 0)
        host.idle { list().searchQuery.noticeStatus.name == "FUTUREOPPORTUNITY" && list().notices.count() > 0 }
        assertTrue(titles().contains("Nelson hospital car park building"))
        activity.navigationView.menu.performIdentifierAction(R.id.nav_favourites, 0)
        host.idle { list().searchQuery.favourites && list().notices.count() > 0 }
        assertEquals(setOf("State Highway 2 resurfacing, Western Bay of Plenty", "Bus interchange cleaning services"), titles().toSet())
    }

    @Test
    fun anAdministratorMergesSelectedNoticesAndUndoesIt() {
        host.signIn("admin@telnofen.app", "Ada Admin")
        search("bus")
        host.dismissHelp()
        val before = titles()
        shadowOf(activity).clickMenuItem(R.id.action_merge_notices)
        // With nothing selected, a merge only shows a snackbar.
        assertEquals(activity.getString(R.string.merge_no_selection), snackbar())

        val recyclerView = activity.findViewById<RecyclerView>(R.id.notice_list)
        // A long click selects a row; rows 0 and 1 become the pair to merge.
        recyclerView.getChildAt(0).performLongClick()
        recyclerView.getChildAt(1).performLongClick()
        shadowOf(activity).clickMenuItem(R.id.action_merge_notices)
        // The list shrinks on the merge's IO thread before the snackbar is shown on the main one.
        host.idle { titles().size == before.size - 1 && snackbar() == activity.getString(R.string.merge_complete) }
        assertEquals(activity.getString(R.string.merge_complete), snackbar())

        // Undo through the snackbar action. Titles are compared as sets because the restored order
        // is not checked.
        activity.findViewById<Button>(com.google.android.material.R.id.snackbar_action).performClick()
        host.idle { titles().size == before.size }
        assertEquals(before.toSet(), titles().toSet())
    }

    @Test
    fun aSubscriberExportsResultsOthersAreAskedToSubscribe() {
        host.signIn()
        shadowOf(activity).clickMenuItem(R.id.action_export_notices_csv)
        assertEquals(activity.getString(R.string.subscription_required_export), snackbar())
        (activity.window.decorView as ViewGroup).descendants.last { it.id == com.google.android.material.R.id.snackbar_action }.performClick()
        host.idle { host.destination() == R.id.subscriptionsFragment }

        // The account is subscribed on the API, then signed out and back in as that account before
        // exporting.
        host.api.subscribe("ada@telnofen.app", "telnofen_monthly")
        activity.navigationView.menu.performIdentifierAction(R.id.nav_logout, 0)
        host.idle { host.destination() == R.id.signInFragment }
        host.signIn("ada@telnofen.app", "Ada Subscriber")
        search("bridge")
        shadowOf(activity).clickMenuItem(R.id.action_export_notices_xlsx)
        val downloads = shadowOf(activity.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        // The shadow's request ids are tried from 0 to 1; firstNotNullOf fails the test if neither
        // holds a request.
        val request = shadowOf((0L..1L).firstNotNullOf { downloads.getRequest(it) })
        // The download URL carries the search id, and the request sends the API token as a bearer
        // header.
        assertEquals(Uri.parse("https://api.example/api/v1/Download/SearchResults/${list().notices.searchQueryId}/xlsx"), request.uri)
        assertTrue(request.requestHeaders.any { it.first == "Authorization" && it.second == "Bearer ${activity.apiToken}" })

        // A query with no results, so export reports that there is no data.
        search("zzzz")
        shadowOf(activity).clickMenuItem(R.id.action_export_notices_csv)
        assertEquals(activity.getString(R.string.export_no_data), snackbar())
    }

    @Test
    fun aSearchIsSavedAsAProfileUnderTheGivenName() {
        host.signIn()
        search("cleaning")
        shadowOf(activity).clickMenuItem(R.id.action_save_as_profile)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val name = (dialog.window!!.decorView as ViewGroup).descendants.filterIsInstance<EditText>().first()
        // The name field opens filled with the search text.
        assertEquals("cleaning", name.text.toString())
        name.setText("Cleaning jobs")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the progress dialog to close, then reads the saved profiles straight from the
        // server.
        host.idle { !activity.progressDialog.isShowing }
        val profiles = SavedSearchQueryDataSource(activity.okHttpClient)
        runBlocking { profiles.refresh() }
        val saved = profiles.queries!!.first { it.name == "Cleaning jobs" }
        assertEquals("cleaning", saved.text)

        // NOTIFICATION_BATCH_ID as a long extra opens batch 3; a batch's results cannot be saved
        // as a profile.
        host.controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("NOTIFICATION_BATCH_ID", 3L))
        host.idle { list().searchQuery.notificationBatchId == 3L }
        shadowOf(activity).clickMenuItem(R.id.action_save_as_profile)
        assertEquals(activity.getString(R.string.search_cannot_save), snackbar())
    }

    @Test
    fun theResultsAndSearchHelpShowOnceEach() {
        host.signIn()
        fun overlays(): Int {
            // Advances the main looper two seconds so that delayed showcase views are attached
            // before counting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            return (activity.window.decorView as ViewGroup).children.count { it is MaterialShowcaseView }
        }
        // Two entry points, the open tenders list and the floating button. Each must show help on
        // its first opening and none after back and reopen.
        for (open in listOf({ activity.navigationView.menu.performIdentifierAction(R.id.nav_open_tenders, 0) },
                { activity.fab.performClick() })) {
            open()
            assertTrue(overlays() > 0)
            host.dismissHelp()
            activity.onBackPressed()
            open()
            assertEquals(0, overlays())
        }
    }
}
