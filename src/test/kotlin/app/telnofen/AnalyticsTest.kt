/*
 * Robolectric tests of the analytics screen, run through AppHost against the ApiStandIn server at
 * a fixed 360×640 dp screen with native graphics, so the screenshots hold real drawing. Each test
 * signs in, sends a search as the system search intent would, opens analytics from the toolbar,
 * and reads tab pages by their fragment tags. The @After hook closes the host so that no activity
 * or server outlives its test. The expected slices and counts are the server's answers for these
 * queries.
 */
package app.telnofen

import android.app.SearchManager
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.telnofen.ui.fragments.AnalyticsFragment
import app.telnofen.ui.fragments.NoticesFragment
import app.telnofen.ui.wordcloud.WordCloudView
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Analytics of a search, from the result list against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AnalyticsTest {
    /**
     * JUnit makes a new test object for each test method, so each test gets its own host, server
     * and activity.
     */
    private val host = AppHost()
    private val activity get() = host.activity

    @After
    fun close() = host.close()

    private fun navHost() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    private fun noticeCount() = host.screen<NoticesFragment>().noticeListAdapter.itemCount

    /** Signs in and searches [keywords] as the search widget does, then waits for the results. */
    private fun search(keywords: String) {
        host.signIn()
        host.controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, keywords))
        // Waits for both the shown query and a non-zero searchQueryId, so the search has been
        // answered before the test goes on.
        host.idle { host.screen<NoticesFragment>().searchQuery.text == keywords && host.screen<NoticesFragment>().notices.searchQueryId != 0L }
    }

    private fun openAnalytics() {
        activity.toolbar.menu.performIdentifierAction(R.id.action_analytics, 0)
        host.idle { host.screen<Fragment>() is AnalyticsFragment }
    }

    /** Selects the tab at [position] and returns its page. */
    private fun page(position: Int): View {
        activity.findViewById<TabLayout>(R.id.analytics_tabs).getTabAt(position)!!.select()
        // The page fragment is found by the tag "f" plus its position, matching how ViewPager2
        // tags its fragments; waiting for isLaidOut means the page has been given a size.
        host.idle { activity.supportFragmentManager.findFragmentByTag("f$position")?.view?.isLaidOut == true }
        return activity.supportFragmentManager.findFragmentByTag("f$position")!!.requireView()
    }

    /**
     * Maps each slice's label to its value, for example "2026" to 50f. A chart with no data has a
     * null data, so the empty case reads pie.data directly instead.
     */
    private fun slices(page: View) = page.findViewById<PieChart>(R.id.pie_chart).data.dataSet.entries.associate { it.label to it.value }

    @Test
    fun analyticsShowsTheSearchsChartsAndWordCloud() {
        search("road")
        openAnalytics()
        val tabs = activity.findViewById<TabLayout>(R.id.analytics_tabs)
        assertEquals(listOf("Closing year", "Source", "Word cloud"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals("Analytics", activity.supportActionBar?.title)

        assertEquals(mapOf("2026" to 50f, "2027" to 50f), slices(page(0)))
        host.dismissHelp()
        host.screenshot("analytics_year")
        assertEquals(mapOf("NZ Transport Agency Waka Kotahi" to 75f, "Auckland Council" to 25f), slices(page(1)))

        val cloud = page(2).findViewById<WordCloudView>(R.id.word_cloud)
        assertEquals(View.VISIBLE, cloud.visibility)
        host.dismissHelp()
        host.screenshot("analytics_word_cloud")
        // The scan reaches a word of the top row first; the assertions then expect the tapped word
        // added to the query on a new line, giving "road\nhighway" and 3 notices.
        tapFirstWord(cloud)
        host.idle { host.screen<Fragment>() is NoticesFragment && noticeCount() > 0 }
        assertEquals("road\nhighway", host.screen<NoticesFragment>().searchQuery.text)
        assertEquals(3, noticeCount())
    }

    /** Touches the word cloud from its top left, row by row, until the touch lands on a word. */
    private fun tapFirstWord(cloud: View) {
        for (y in 0 until cloud.height step 8) for (x in 0 until cloud.width step 8) {
            // A DOWN is consumed only on a word, so a true result means the UP at the same point
            // reports that word.
            if (cloud.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))) {
                cloud.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0))
                return
            }
        }
        fail("no word drawn")
    }

    @Test
    fun noDataWhenEmptyAndStatisticsPostedWithoutASearchId() {
        search("zyzzyva")
        openAnalytics()
        val pie = page(0).findViewById<PieChart>(R.id.pie_chart)
        assertNull(pie.data)
        // noDataText is private in PieChart, so it is read by reflection to check the text shown
        // when there is no data.
        val noDataText = PieChart::class.java.getDeclaredField("noDataText").apply { isAccessible = true }.get(pie)
        assertEquals(activity.getString(R.string.analytics_no_data), noDataText)
        host.dismissHelp()
        host.screenshot("analytics_no_data")

        // With no search id (0) the query itself is posted.
        activity.onBackPressed()
        host.idle { host.screen<Fragment>() is NoticesFragment }
        val query = host.screen<NoticesFragment>().searchQuery.copy(text = "road")
        // Navigating directly lets the test pass a SEARCH_QUERY_ID of 0; the slices must match
        // those of the earlier road search.
        NavHostFragment.findNavController(navHost()).navigate(R.id.analyticsFragment,
            bundleOf("SEARCH_QUERY" to query, "SEARCH_QUERY_ID" to 0L))
        host.idle { host.screen<Fragment>() is AnalyticsFragment }
        assertEquals(mapOf("2026" to 50f, "2027" to 50f), slices(page(0)))
    }
}
