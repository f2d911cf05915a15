/*
 * Drives the search form through Robolectric. Each test starts signed in, opens the form from the
 * activity's floating action button, waits for the search destination and dismisses help before
 * acting. The keyword field's drop-down is worked through its CursorAdapter. chips() reads back
 * the three chip groups so that one list shows what the form holds. The first test follows typed
 * and picked keywords into chips, the recent-searches provider and the results screen. The second
 * checks that an empty form stays where it is and says why.
 */
package app.telnofen

import android.net.Uri
import android.view.KeyEvent
import android.widget.ListView
import android.widget.TextView
import androidx.cursoradapter.widget.CursorAdapter
import app.telnofen.model.api.NoticeStatus
import app.telnofen.ui.fragments.NoticesFragment
import app.telnofen.ui.fragments.SearchFragment
import com.google.android.material.chip.Chip
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The search form: keywords and filters become chips, the Search button opens the results. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SearchTest {
    private val host = AppHost()
    private lateinit var form: SearchFragment

    @Before
    fun openSearch() {
        host.signIn()
        host.activity.fab.performClick()
        // The screen is read only after the destination check, so form is the search fragment
        // rather than whatever screen was shown before.
        host.idle { host.destination() == R.id.searchFragment }
        form = host.screen()
        host.dismissHelp()
    }

    @After
    fun close() = host.close()

    /**
     * Concatenates labels group by group, so the result lists keywords first, then status, then
     * region, whatever order they were added in. Every child is cast to Chip, so a child of any
     * other type fails the test with ClassCastException.
     */
    private fun chips() = listOf(form.binding.searchKeywordsChips, form.binding.searchNoticeStatusChips,
        form.binding.searchRegionChips).flatMap { group -> (0 until group.childCount).map { (group.getChildAt(it) as Chip).text.toString() } }

    /** Picks the suggestion with this text, as a tap in the drop-down does. */
    private fun pick(text: String) {
        val input = form.binding.searchKeywordsInput
        val adapter = input.adapter as CursorAdapter
        // Matches on the adapter's convertToString, the text a row turns into when picked. first()
        // throws NoSuchElementException when no row matches, which fails the test.
        val position = (0 until adapter.count).first { adapter.convertToString(adapter.getItem(it) as android.database.Cursor) == text }
        // Calls the item-click listener directly, with a throwaway ListView bound to the same
        // adapter as parent. The view is null and the id is 0, so this depends on the listener
        // working from the position alone.
        input.onItemClickListener.onItemClick(ListView(host.activity).apply { this.adapter = adapter }, null, position, 0)
    }

    @Test
    fun keywordsAndSuggestionsBecomeChipsAndTheButtonOpensTheResults() {
        val input = form.binding.searchKeywordsInput
        input.setText("bridge")
        // Enter commits the typed text as a keyword chip, which is why the expected list begins
        // with bridge.
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // The status suggestion is looked up by its string resource, which the chip assertion
        // expects to read Open.
        pick(host.activity.getString(R.string.status_open))
        pick("Canterbury")
        assertEquals(listOf("bridge", "Open", "Canterbury"), chips())
        // Picking the status suggestion sets the query's noticeStatus as well as adding a chip.
        assertEquals(NoticeStatus.OPEN, form.searchQuery.noticeStatus)

        // Reads recent searches back through the suggestions provider with an empty selection
        // argument. The keyword committed with Enter should already be stored.
        val recents = host.activity.contentResolver.query(
            Uri.parse("content://app.telnofen.search.SearchSuggestionsProvider/search_suggest_query"), null, null, arrayOf(""), null)!!
        // generateSequence yields each row's suggest_intent_query until moveToNext fails. use
        // closes the cursor even when the assertion throws.
        recents.use { assertTrue(generateSequence { if (it.moveToNext()) it.getString(it.getColumnIndexOrThrow("suggest_intent_query")) else null }.any { q -> q == "bridge" }) }

        val openChip = form.binding.searchNoticeStatusChips.getChildAt(0) as Chip
        // Closing the status chip puts the query back to NoticeStatus.ALL, so chip removal and
        // query state stay in step.
        openChip.performCloseIconClick()
        assertEquals(NoticeStatus.ALL, form.searchQuery.noticeStatus)

        form.binding.searchButton.performClick()
        host.idle { host.destination() == R.id.noticesFragment }
        val results = host.screen<NoticesFragment>()
        // Results load asynchronously, and the title and region checks below need at least one
        // notice loaded.
        host.idle { results.notices.count() > 0 }
        assertEquals("bridge", host.activity.supportActionBar?.title)
        // The region picked as Canterbury reaches the results query as this region value, not as
        // the chip text.
        assertEquals("9", results.searchQuery.region)
        host.dismissHelp()
        host.screenshot("search-results")
    }

    @Test
    fun searchingWithoutKeywordsOrFiltersSaysSo() {
        form.binding.searchButton.performClick()
        host.idle()
        // With no keywords or filters the button does not navigate. The destination stays the
        // search fragment, and a snackbar carries the missing-keywords message.
        assertEquals(R.id.searchFragment, host.destination())
        val snackbarText = host.activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(host.activity.getString(R.string.search_keywords_missing), snackbarText.text.toString())
    }
}
