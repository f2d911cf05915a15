/*
 * Adds a search action to a TextView's text selection menu. When the action is clicked, the
 * selected text is saved as a recent search suggestion. The app then navigates to the notices
 * screen with a SearchQuery built from that text and two user preferences. Other menu items return
 * false, so their clicks are not consumed here.
 */
package app.search.view

import android.content.SearchRecentSuggestionsProvider
import android.provider.SearchRecentSuggestions
import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager
import app.notice.sort.SortOrder
import app.telnofen.MainActivity
import app.telnofen.R
import app.telnofen.model.api.NoticeSorting
import app.telnofen.model.api.NoticeStatus
import app.telnofen.model.api.SearchQuery

class CustomSelectionCallback(
    val textView: TextView,
    val mainActivity: MainActivity
) : ActionMode.Callback {
    /**
     * Returns true only for the search item, which marks the click as handled. The action mode is
     * not finished here.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.action_search -> {
                // A selection made backwards starts after its end.
                val min = minOf(textView.selectionStart, textView.selectionEnd)
                val max = maxOf(textView.selectionStart, textView.selectionEnd)
                // A selection running from 3 to 8, in either direction, yields characters 3
                // through 7.
                val str = textView.text.subSequence(min, max).toString()

                val preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity)
                // The authority and mode must match the suggestions provider's own setup, or
                // saved queries will not line up.
                SearchRecentSuggestions(
                    mainActivity,
                    "app.telnofen.search.SearchSuggestionsProvider",
                    SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES
                ).saveRecentQuery(str, null)

                // The rest of the query is fixed: ascending by closing, all statuses, no type or
                // region filter, favourites off and offset 0. Only count, summaryOnly and text
                // vary.
                val navHostFragment =
                    mainActivity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                // Navigation is skipped if the nav host is missing, but the query is still saved
                // as a suggestion. summaryOnly is the inverse of the full-notices setting.
                navHostFragment?.findNavController()?.navigate(
                    R.id.noticesFragment,
                    bundleOf(
                        "SEARCH_QUERY" to SearchQuery(
                            count = if (preferences.getBoolean("download_all_notices", false)) {
                                // The count is 0 when download_all_notices is on, otherwise 20.
                                0
                            } else {
                                20
                            },
                            direction = SortOrder.ASC,
                            favourites = false,
                            noticeStatus = NoticeStatus.ALL,
                            noticeType = null,
                            notificationBatchId = 0L,
                            offset = 0,
                            orderBy = NoticeSorting.CLOSING,
                            region = null,
                            summaryOnly = !preferences.getBoolean(
                                "download_full_notices",
                                false
                            ),
                            text = str
                        )
                    )
                )
                // Returned even when navigation was skipped, since the suggestion is saved either
                // way.
                true
            }
            else -> false
        }
    }

    /**
     * Returning true lets the action mode start. With a null mode nothing is inflated, but true is
     * still returned.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        val inflater: MenuInflater? = mode?.menuInflater
        inflater?.inflate(R.menu.action_menu_search, menu)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
    }

    /**
     * Returning false reports that the menu was not changed.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }
}
