/*
 * Robolectric tests of the notice details screen, which is a ViewPager2 of notice pages with a
 * toolbar menu for favourite, unmerge, history and share. The tests also cover the intents and
 * links that open notices and notification batches. Each test opens the screen, uses settle to
 * wait until the fragment's and the pager adapter's coroutines have finished, then reads the
 * current page's text. That text is checked against a fresh lookup through NoticeDataSource.
 * Favourites and unmerges are also checked on the server through the activity's okHttpClient, not
 * only on screen.
 */
package app.telnofen

import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.Selection
import android.text.Spannable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ShareActionProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.telnofen.client.Favourites
import app.telnofen.client.NoticeDataSource
import app.telnofen.ui.fragments.NoticeDetailsFragment
import app.telnofen.ui.fragments.NoticesFragment
import app.telnofen.ui.notices.NoticeRecyclerViewAdapter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/** A notice's pages, and what its menu, its text and the app's intents do with it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NoticeDetailsTest {
    private val host = AppHost()
    private val activity get() = host.activity

    @After
    fun close() = host.close()

    /**
     * ViewPager2 holds its pages in an inner RecyclerView at child 0, and the holder at
     * currentItem is the page on screen. The !! fails the test if that page is not laid out.
     */
    private fun pageView(id: Int) = activity.findViewById<ViewPager2>(R.id.notice_pager).let { pager ->
        (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
            .findViewById<TextView>(id)
    }

    private fun pageText(id: Int) = pageView(id).text.toString()

    /**
     * Waits until what the notice screen launched in its own scope (its menu's favourite and unmerge
     * state, its share intent) and its pages' lookups have finished, as a user sees the screen
     * settle before tapping.
     */
    private fun settle() = host.idle {
        // Both the fragment and the pager adapter are used as CoroutineScopes. The screen counts
        // as settled when no child job of either scope is still active. The Job lookup's !!
        // requires each scope to carry a Job.
        listOf(host.screen<NoticeDetailsFragment>(), activity.findViewById<ViewPager2>(R.id.notice_pager).adapter as CoroutineScope)
            .all { scope -> scope.coroutineContext[Job]!!.children.none { it.isActive } }
    }

    /** Opens a notice as a NOTICE_ID intent does, and waits for its page and what it loads. */
    private fun open(noticeId: Long) {
        host.controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("NOTICE_ID", noticeId))
        // Also checks noticeId, since an earlier notice's details screen may already be the
        // destination.
        host.idle { host.destination() == R.id.noticeDetailsFragment && host.screen<NoticeDetailsFragment>().noticeId == noticeId }
        host.dismissHelp()
        settle()
    }

    /** The intent the share item offers (its chooser model holds it). */
    private fun sharedIntent(): Intent {
        // ActivityChooserModel is reached by reflection, with isAccessible set on its static
        // get(Context, String) and on getIntent. Passing ShareActionProvider's default history
        // file name selects the model the share item fills.
        val model = Class.forName("androidx.appcompat.widget.ActivityChooserModel")
        val chooser = model.getDeclaredMethod("get", Context::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME)
        return model.getDeclaredMethod("getIntent").apply { isAccessible = true }.invoke(chooser) as Intent
    }

    /**
     * A lookup made apart from the screen, to compare what a page shows. The !! fails the test
     * when no notice comes back.
     */
    private fun notice(id: Long) = runBlocking { NoticeDataSource(activity.okHttpClient, null).get(id) }!!

    @Test
    fun aNoticeFromTheResultsPagesThroughTheResultsAndShares() {
        host.signIn()
        host.controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "supply"))
        // More than one result is required so that page index 1 exists below.
        host.idle { host.destination() == R.id.noticesFragment && host.screen<NoticesFragment>().notices.count() > 1 }
        host.dismissHelp()
        val results = host.screen<NoticesFragment>()
        // Ids are taken in list order before the notice opens, so pager page n is expected to show
        // ids[n].
        val ids = (0 until results.notices.count()).map { results.notices[it]!!.id }
        activity.findViewById<RecyclerView>(R.id.notice_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        host.idle { host.destination() == R.id.noticeDetailsFragment }
        host.dismissHelp()
        settle()

        // The pager title counts from one, so page 0 of N reads "Notice 1 of N".
        assertEquals("Notice 1 of ${ids.size}", activity.supportActionBar?.title)
        assertEquals(notice(ids[0]).title, pageText(R.id.notice_details_title))
        assertTrue(pageText(R.id.notice_details_reference).startsWith("Reference: "))
        host.screenshot("notice")

        // Moving the pager must move the fragment's noticeId with it before the new page is
        // checked.
        activity.findViewById<ViewPager2>(R.id.notice_pager).currentItem = 1
        host.idle { host.screen<NoticeDetailsFragment>().noticeId == ids[1] }
        settle()
        assertEquals("Notice 2 of ${ids.size}", activity.supportActionBar?.title)
        assertEquals(notice(ids[1]).title, pageText(R.id.notice_details_title))
        val share = sharedIntent()
        assertEquals("text/plain", share.type)
        assertEquals(notice(ids[1]).title, share.getStringExtra(Intent.EXTRA_SUBJECT))
        // The link is the title address, a dash, then the id. A notice with address
        // "supply-of-library-books" and id 1002 gives ".../Notice/supply-of-library-books-1002/",
        // the same form that linksAndNotificationExtrasOpenTheirNoticesAndBatches opens.
        assertEquals("https://notices.example/Notice/${notice(ids[1]).titleAddress}-${ids[1]}/", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theStarAddsAndRemovesAFavourite() {
        host.signIn()
        open(1002)
        val star = activity.toolbar.menu.findItem(R.id.action_add_to_favourites)
        assertEquals(activity.getString(R.string.action_favourites_add), star.title)
        shadowOf(activity).clickMenuItem(R.id.action_add_to_favourites)
        host.idle { star.title == activity.getString(R.string.action_favourites_remove) }
        // Checked on the server through a new Favourites client, not only through the star's
        // title.
        assertTrue(runBlocking { Favourites(activity.okHttpClient).isFavourite(1002) })

        // The first toggle's coroutines must finish before the second tap, so that the second tap
        // acts on the state the first one left.
        settle()
        shadowOf(activity).clickMenuItem(R.id.action_add_to_favourites)
        host.idle { star.title == activity.getString(R.string.action_favourites_add) }
        assertFalse(runBlocking { Favourites(activity.okHttpClient).isFavourite(1002) })
    }

    @Test
    fun anAdministratorUnmergesTheNoticeOnScreen() {
        host.signIn("admin@telnofen.app", "Ada Admin")
        // Notice 1004 has notice 1030 merged into it, as the history test shows, so its page lists
        // a see-also entry.
        open(1004)
        assertTrue(pageText(R.id.notice_details_see_also).contains("Bus interchange cleaning services (Government Electronic Tenders Service)"))
        assertTrue(activity.toolbar.menu.findItem(R.id.action_unmerge_notice).isEnabled)
        shadowOf(activity).clickMenuItem(R.id.action_unmerge_notice)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The server clears 1030's duplicateNoticeId first; only after that is the page expected
        // to hide its see-also section.
        host.idle { notice(1030).duplicateNoticeId == null }
        host.idle { pageView(R.id.notice_details_see_also).visibility == View.GONE }
        assertTrue(notice(1004).seeAlso.isNullOrEmpty())
    }

    @Test
    fun anAdministratorReadsANoticesHistory() {
        host.signIn("admin@telnofen.app", "Ada Admin")
        open(1030)
        shadowOf(activity).clickMenuItem(R.id.action_notice_history)
        host.idle { host.destination() == R.id.noticeHistoryFragment }
        val list = activity.findViewById<RecyclerView>(R.id.notice_history_list)
        host.idle { (list.adapter?.itemCount ?: 0) > 0 }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The first history row of 1030 records its merge into 1004.
        assertEquals("Merged into notice 1004", row.findViewById<TextView>(R.id.notice_history_row_item_description).text)
        host.screenshot("notice-history")

        host.swipe(list.parent as SwipeRefreshLayout)
        host.idle { (list.adapter?.itemCount ?: 0) > 0 && !(list.parent as SwipeRefreshLayout).isRefreshing }
        // After the swipe reload, the list holds exactly one entry.
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun leavingANoticeStopsWhatItsScreenStarted() {
        host.signIn()
        open(1001)
        // Keeps the fragment from before the back press, since host.screen afterwards returns the
        // list.
        val screen = host.screen<NoticeDetailsFragment>()
        activity.onBackPressed()
        host.idle { host.destination() == R.id.noticesFragment }
        // Leaving the screen cancels its scope, so anything it launched stops too.
        assertFalse(screen.isActive)
    }

    @Test
    fun selectedTextIsSearchedFor() {
        host.signIn()
        open(1001)
        // Only one notice is open, so page 0 is the page on screen.
        val title = activity.findViewById<ViewPager2>(R.id.notice_pager).let { pager ->
            (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.notice_details_title)
        }
        // Selects characters 0 to 13, the length of "State Highway", at the start of the title.
        Selection.setSelection(title.text as Spannable, 0, "State Highway".length)
        // Calls the text view's selection callback directly with a menu item carrying
        // action_search; no action mode is needed.
        title.customSelectionActionModeCallback.onActionItemClicked(null, RoboMenuItem(R.id.action_search))
        host.idle { host.destination() == R.id.noticesFragment && host.screen<NoticesFragment>().notices.count() > 0 }
        assertEquals("State Highway", host.screen<NoticesFragment>().searchQuery.text)

        // a selection made backwards, from its end to its start
        Selection.setSelection(title.text as Spannable, "State Highway".length, "State ".length)
        title.customSelectionActionModeCallback.onActionItemClicked(null, RoboMenuItem(R.id.action_search))
        host.idle { host.screen<NoticesFragment>().searchQuery.text == "Highway" }
    }

    @Test
    fun aPageIsBoundWithoutWaitingForItsNotice() {
        host.signIn()
        val held = CountDownLatch(1)
        // Every request through this client waits on the latch, for up to five seconds, before it
        // is sent.
        val client = activity.okHttpClient.newBuilder().addInterceptor { held.await(5, TimeUnit.SECONDS); it.proceed(it.request()) }.build()
        val adapter = NoticeRecyclerViewAdapter(activity, NoticeDataSource(client, null), longArrayOf(1001))
        val holder = adapter.createViewHolder(FrameLayout(activity), 0)
        adapter.bindViewHolder(holder, 0)
        val title = holder.itemView.findViewById<TextView>(R.id.notice_details_title)
        // The page is bound while its lookup is still held, so its title is still blank; binding
        // does not wait for the network.
        assertEquals("", title.text.toString())

        held.countDown()
        // Releasing the latch lets the held request through, and the title then fills in.
        host.idle { title.text.toString() == notice(1001).title }
    }

    @Test
    fun linksAndNotificationExtrasOpenTheirNoticesAndBatches() {
        host.signIn()
        // A web link whose last path segment ends in the notice id 1002.
        host.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://notices.example/Notice/supply-of-library-books-1002/")))
        host.idle { host.destination() == R.id.noticeDetailsFragment && host.screen<NoticeDetailsFragment>().noticeId == 1002L }

        // A second key spelling, with the id given as a string. The screen is tested with `is`
        // because the destination stays on details while the notice changes.
        host.controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("NOTICEID", "1003"))
        host.idle { host.screen<Fragment>().let { it is NoticeDetailsFragment && it.noticeId == 1003L } }

        host.controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("NOTIFICATIONBATCHID", "2"))
        // The string extra NOTIFICATIONBATCHID opens the batch's notices instead of a notice.
        host.idle { host.screen<Fragment>().let { it is NoticesFragment && it.searchQuery.notificationBatchId == 2L && it.notices.count() > 0 } }
        // A batch list has no search text.
        assertNull(host.screen<NoticesFragment>().searchQuery.text)
    }

    @Test
    fun theNoticeHelpShowsOnce() {
        host.signIn()
        host.dismissHelp()
        // Opens notice 1001, then advances the main looper by a second so that delayed help can
        // post. An overlay counts as any extra child of the decor view.
        fun helpShown(): Boolean {
            host.controller.newIntent(Intent(activity, MainActivity::class.java).putExtra("NOTICE_ID", 1001L))
            host.idle { host.destination() == R.id.noticeDetailsFragment }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            return (activity.window.decorView as android.view.ViewGroup).childCount > 1
        }
        assertTrue(helpShown())
        host.dismissHelp()
        activity.onBackPressed()
        // After one dismissal, opening the notice again adds no overlay.
        assertFalse(helpShown())
    }
}
