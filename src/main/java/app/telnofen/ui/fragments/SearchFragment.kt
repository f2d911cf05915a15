/*
 * Turns typed or suggested phrases into chips sorted into favourites, status, type, region and
 * free-text groups, and writes each chip's meaning into the shared SearchQuery. onCreateView
 * restores or creates that query, fills the status, type and region phrase lists, and builds an
 * autocomplete adapter that merges those fixed phrases with recent searches. It then replays the
 * query's stored fields through addChip to rebuild the chips. That replay must come after the
 * phrase lists are filled, because addChip picks a chip's group by checking which list holds the
 * phrase. The query is saved with the instance state and read back on recreation.
 */
package app.telnofen.ui.fragments

import android.app.SearchManager
import android.content.SearchRecentSuggestionsProvider
import android.content.res.ColorStateList
import android.database.Cursor
import android.database.MatrixCursor
import android.database.MergeCursor
import android.net.Uri
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.cursoradapter.widget.CursorAdapter
import androidx.cursoradapter.widget.SimpleCursorAdapter
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import app.telnofen.MainActivity
import app.telnofen.R
import app.telnofen.client.RegionDataSource
import app.telnofen.main.binding.SearchFormBinding
import app.telnofen.model.Region
import app.telnofen.model.api.NoticeSorting
import app.telnofen.model.api.NoticeStatus
import app.telnofen.model.api.SearchQuery
import app.notice.sort.SortOrder
import app.notice.type.NoticeTypes
import app.telnofen.ui.listeners.ChipRemoveListener
import app.telnofen.ui.listeners.SearchButtonClickListener
import app.telnofen.ui.listeners.SearchFocusChangeListener
import app.telnofen.ui.listeners.SearchFragmentCallback
import app.telnofen.ui.listeners.SearchFragmentClickListener
import app.telnofen.ui.listeners.SearchKeyListener
import app.telnofen.ui.listeners.SearchSuggestionClickListener
import app.telnofen.ui.listeners.SearchSuggestionsQueryProvider
import app.telnofen.ui.listeners.SingletonCallback

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import java.util.Locale

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig

/**
 * User can search for notices by keywords, status, type, region and favourites.
 */
class SearchFragment : Fragment(), CoroutineScope by MainScope() {

    private var _binding: SearchFormBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because the backing field is only
     * set between those two calls.
     */
    val binding: SearchFormBinding get() = _binding!!
    lateinit var mainActivity: MainActivity
    lateinit var searchQuery: SearchQuery
    private lateinit var regionDataSource: RegionDataSource
    /**
     * Holds free-text phrases in lowercase; addChip checks this list before adding a chip of any
     * kind.
     */
    val keywords: MutableList<String> = ArrayList()
    private val noticeStatusPhrases: MutableList<String> = ArrayList()
    private val noticeTypePhrases: MutableList<String> = ArrayList()
    /**
     * Regions offered as suggestions, reloaded in each onCreateView; addChip only treats a phrase
     * as a region when its name is in this list.
     */
    val regions: MutableList<Region> = ArrayList()
    val noticeTypes: MutableList<String> = ArrayList()
    /**
     * Regions the user has chosen, kept in chip order; updateRegionQuery writes their ids into the
     * query.
     */
    val selectedRegions: MutableList<Region> = ArrayList()

    /**
     * Add the entered text as search phrases.
     */
    fun submitSearch() {

        // Reads the whole input box, which may hold several lines.
        binding.searchKeywordsInput.text.toString().let { text -> // Text entered by user.

            if (text.isNotBlank()) {

                // Each line becomes its own chip and its own recent-search entry, so
                // "pipes\nroads" adds two chips.
                text.split('\n').forEach { phrase ->

                    addChip(phrase.trim())

                    // Remember last search for next time.
                    SearchRecentSuggestions(context,
                            "app.telnofen.search.SearchSuggestionsProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
                            .saveRecentQuery(phrase.trim(), null)
                }

                // Cleared only when something was submitted, so blank input leaves the box as it
                // is.
                binding.searchKeywordsInput.text?.clear()
            }
        }
    }

    /**
     * Create a [Chip] for a new search phrase or filter.
     *
     * @param phrase
     *  The phrase entered by the user.
     */
    fun addChip(phrase: String) {

        // The duplicate check lowercases the phrase with the default locale, which matches how
        // keywords are stored.
        if (phrase.isNotBlank() && (phrase.lowercase(Locale.getDefault()) !in keywords)) {

            with(binding) {

                // The chip is built before its category is known; an early return in any branch
                // drops it without adding it to a group.
                with(Chip(context, null)) {

                    text = phrase
                    isCloseIconVisible = true
                    // The listener gets both the chip and the fragment.
                    setOnCloseIconClickListener(ChipRemoveListener(this@with, this@SearchFragment))
                    // Each branch that does not return assigns both of these before the chip is
                    // added below.
                    lateinit var group: ChipGroup
                    lateinit var groupLabel: View // Show label only when there are chips.

                    // Branches are tried in order, so a phrase that is both a status label and a
                    // region name becomes a status chip.
                    when (phrase) {

                        getString(R.string.favourites) -> {

                            tag = "Favourites"
                            chipIcon
                            chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), android.R.color.holo_orange_light))

                            // Here return leaves addChip entirely, so a second favourites chip is
                            // never shown.
                            if (searchQuery.favourites) return // Chip already present.
                            searchQuery.favourites = true
                            group = searchOtherChips
                            groupLabel = searchOtherGroupHeading
                        }

                        in noticeStatusPhrases -> {

                            // The tag marks the chip as a status chip, and the removal loop below
                            // only takes out views carrying this tag.
                            tag = "NoticeStatus"
                            chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), android.R.color.holo_blue_light))

                            // Only one status allowed at time.
                            if (searchQuery.noticeStatus != NoticeStatus.ALL) {
                                // Remove the existing.
                                if (searchNoticeStatusChips.childCount > 0) {

                                    // Clears the old status chip so the group never shows more
                                    // than one at a time.
                                    searchNoticeStatusChips.children.forEach { chip ->

                                        if (chip.tag == "NoticeStatus") {

                                            searchNoticeStatusChips.removeView(chip)
                                        }
                                    }
                                }
                            }
                            with (requireContext()) {

                                // Turns the localized label back into the enum; an unmatched label
                                // falls back to NoticeStatus.ALL.
                                searchQuery.noticeStatus = when (phrase) {

                                    getString(R.string.status_open) -> NoticeStatus.OPEN
                                    getString(R.string.status_closed) -> NoticeStatus.CLOSED
                                    getString(R.string.status_awarded) -> NoticeStatus.AWARDED
                                    getString(R.string.status_cancelled) -> NoticeStatus.CANCELLED
                                    getString(R.string.status_future_opportunity) -> NoticeStatus.FUTUREOPPORTUNITY
                                    else -> NoticeStatus.ALL
                                }
                            }

                            group = searchNoticeStatusChips
                            groupLabel = searchNoticeStatusGroupHeading
                        }

                        in noticeTypePhrases -> {

                            tag = "NoticeType"
                            chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), android.R.color.holo_red_light))
                            // The localized label is turned back into a notice type value before
                            // storing, so the query holds that value and not the display text.
                            NoticeTypes.fromLocalized(requireContext(), phrase).let { noticeType ->

                                if (noticeType in noticeTypes) return // Chip already present.
                                noticeTypes.add(noticeType)
                                updateNoticeTypeQuery()
                            }

                            group = searchNoticeTypeChips
                            groupLabel = searchNoticeTypeGroupHeading
                        }

                        in regions.map { it.name } -> {

                            // When several regions share a name, the first match is used.
                            val region = regions.firstOrNull { it.name == phrase } ?: return
                            tag = "Region"
                            chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), android.R.color.holo_green_light))

                            // Duplicates are compared against selectedRegions, not against the
                            // chip views.
                            if (region in selectedRegions) return // Chip already present.
                            selectedRegions.add(region)
                            updateRegionQuery()

                            group = searchRegionChips
                            groupLabel = searchRegionGroupHeading
                        }

                        else -> {

                            tag = "Text"
                            keywords.add(phrase.lowercase(Locale.getDefault()))
                            updateKeywordsQuery()

                            group = searchKeywordsChips
                            groupLabel = searchKeywordsGroupHeading
                        }
                    }

                    // The group and its heading are made visible whenever a chip is added, since a
                    // group may have been hidden earlier.
                    group.addView(this)
                    group.visibility = View.VISIBLE
                    groupLabel.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Update the current query with the current entered texts.
     */
    fun updateKeywordsQuery() {

        // An empty list writes an empty string rather than leaving the old text in the query.
        if (keywords.isEmpty()) {

            searchQuery.text = ""

        } else {

            // Joined with newlines so onCreateView can split the text again: ["pipes", "road
            // works"] becomes "pipes\nroad works".
            searchQuery.text = keywords.joinToString("\n")
        }
    }

    /**
     * Update the current query with the selected [noticeTypes].
     */
    fun updateNoticeTypeQuery() {

        if (noticeTypes.isEmpty()) {

            searchQuery.noticeType = ""

        } else {

            // Comma-joined, matching the split(",") in onCreateView; types A and B become "A,B".
            searchQuery.noticeType = noticeTypes.joinToString(",")
        }
    }

    /**
     * Update the current query with the selected [selectedRegions].
     */
    fun updateRegionQuery() {

        if (selectedRegions.isEmpty()) {

            searchQuery.region = ""

        } else {

            // Stores region ids, not names: regions with ids 3 and 7 become "3,7", and
            // onCreateView maps those ids back through regions.
            searchQuery.region = selectedRegions.joinToString(",") { region -> region.id.toString() }
        }
    }

    /**
     * Builds the form, fills the suggestion sources, then rebuilds the chips from the query.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // The layout.
        _binding = SearchFormBinding.inflate(inflater, container, false)

        // Saved state wins over the arguments, so a recreated fragment keeps chips added after it
        // was first opened.
        PreferenceManager.getDefaultSharedPreferences(activity).let { preferences ->

            (if (savedInstanceState != null) savedInstanceState.getParcelable<SearchQuery>("SEARCH_QUERY")
            else arguments?.getParcelable<SearchQuery>("SEARCH_QUERY")).let { query ->

                searchQuery = query ?: SearchQuery(
                    if (preferences.getBoolean("download_all_notices", false)) 0 else 20,
                    SortOrder.ASC, false, NoticeStatus.ALL, null, 0L, 0, NoticeSorting.CLOSING, null,
                    !preferences.getBoolean("download_full_notices", false), null)
            }

            // Clear any existing reference.
            searchQuery.notificationBatchId = 0L

            // Access activity components.
            mainActivity = activity as MainActivity
            // The region source uses the activity's HTTP client and its region store.
            regionDataSource = RegionDataSource(mainActivity.okHttpClient, mainActivity.regions)

            // The toolbar title.
            mainActivity.supportActionBar?.setTitle(R.string.search)

            // Hide the FAB.
            mainActivity.fab.hide()

            // The end icon, the key listener and the focus listener all receive the fragment so
            // they can act on its input.
            binding.searchKeywords.setEndIconOnClickListener(SearchFragmentClickListener(this))

            binding.searchKeywordsInput.setOnKeyListener(SearchKeyListener(this))

            binding.searchKeywordsInput.setOnFocusChangeListener(SearchFocusChangeListener(this))

            // The authority matches the one submitSearch saves recent queries under, so this query
            // returns those saved phrases.
            val searchSuggestionsUri = Uri.parse("content://app.telnofen.search.SearchSuggestionsProvider/search_suggest_query")

            // Suggestion columns.
            val projection = arrayOf("_id", SearchManager.SUGGEST_COLUMN_QUERY, SearchManager.SUGGEST_COLUMN_ICON_1)

            // Previous searches.
            val recents: Cursor? = context?.contentResolver?.query(searchSuggestionsUri, projection, null, arrayOf(""), null)

            // Suggested phrases and their icons.
            val phrases: MutableMap<String, String> = mutableMapOf()

            // Section 1 - other.
            phrases[getString(R.string.favourites)] = "res/drawable/star.xml"

            // Section 2 - status.
            val debtorHub = preferences.getBoolean("enable_debtorhub", false)
            // These lists live on the fragment and outlast its view, so they are cleared to avoid
            // duplicates when the view is rebuilt.
            noticeStatusPhrases.clear()

            // When debtorHub is on, no status phrases are added, so addChip never treats a phrase
            // as a status.
            if (!debtorHub) {

                NoticeStatus.values().filter { target ->
                    target != NoticeStatus.ALL
                }.forEach { noticeStatus ->
                    getString(NoticeStatus.getLabelResource(noticeStatus)).let { label ->
                        phrases[label] = "res/drawable/filter.xml"
                        noticeStatusPhrases.add(label)
                    }
                }
            }

            // Section 3 - type.
            noticeTypePhrases.clear()

            if (debtorHub) {

                // DebtorLink entries are used as they are, with no string resource lookup.
                NoticeTypes.DebtorLink.forEach { noticeType ->
                    phrases[noticeType] = "res/drawable/organisation.xml"
                    noticeTypePhrases.add(noticeType)
                }

            } else {

                // Each type is shown by its localized label, while its suggestion icon column
                // holds the type value itself.
                NoticeTypes.All.forEach { noticeType ->
                    getString(NoticeTypes.toStringRes(noticeType)).let { label ->
                        phrases[label] = "" + noticeType + ""
                        noticeTypePhrases.add(label)
                    }
                }
            }

            // Section 4 - region.
            runBlocking {

                // runBlocking returns only once the launched refresh is done, so the loop below
                // reads refreshed regions.
                launch { regionDataSource.refresh() }
            }
            regions.clear()

            // With debtorHub on, only the region named "New Zealand" is kept.
            regionDataSource.forEach { region ->

                if (!debtorHub || region.name == "New Zealand") {

                    phrases[region.name] = "res/drawable/location.xml"
                    regions.add(region)
                }
            }

            // Create a cursor for auto-completes - same columns.
            val columns = recents?.columnNames
            // Uses the recents cursor's column names so rows of both cursors line up in the
            // MergeCursor.
            val contents = MatrixCursor(columns)

            // Ids start at 1, so with four fixed phrases the rows get ids 1 to 4.
            phrases.entries.forEachIndexed { x, entry -> // All section suggestions and merge.

                contents.newRow().add("_id", x + 1)
                        .add(SearchManager.SUGGEST_COLUMN_QUERY, entry.key)
                        .add(SearchManager.SUGGEST_COLUMN_ICON_1, entry.value)
            }

            // Fixed phrases come first, then previous searches.
            val cursors: Array<Cursor?> = arrayOf(contents, recents)
            val suggestCursor: Cursor = MergeCursor(cursors)

            // Create an adapter for the cursor.
            val cursorAdapter: SimpleCursorAdapter = SimpleCursorAdapter(
                context,
                android.R.layout.simple_list_item_1,
                suggestCursor,
                arrayOf(SearchManager.SUGGEST_COLUMN_QUERY),
                intArrayOf(android.R.id.text1), CursorAdapter.FLAG_AUTO_REQUERY).apply {

                // These set how a chosen row becomes text, how rows are bound to views, and how
                // typed text filters the suggestions; the filter also gets the URI, projection and
                // fixed phrases.
                cursorToStringConverter = SingletonCallback.INSTANCE

                viewBinder = SearchFragmentCallback(this@SearchFragment)
                filterQueryProvider = SearchSuggestionsQueryProvider(this@SearchFragment, searchSuggestionsUri, projection, phrases)
            }

            // Initiate suggestions retrieval.
            binding.searchKeywordsInput.setAdapter(cursorAdapter)

            // Choosing a suggestion is handled by a listener that reads the chosen row from the
            // adapter.
            binding.searchKeywordsInput.onItemClickListener =
                SearchSuggestionClickListener(cursorAdapter, this@SearchFragment)

            // Restore existing phrases.
            keywords.clear()

            // keywords was just cleared, so addChip's duplicate check passes and each stored
            // phrase gets its chip again.
            searchQuery.text?.let { existing ->

                if (existing.isNotBlank()) {

                    existing.split('\n').forEach { phrase ->

                        addChip(phrase.trim())
                    }
                }
            }

            // Replaying the label sends it through the status branch, which sets noticeStatus to
            // the same value again.
            if (searchQuery.noticeStatus != NoticeStatus.ALL) {

                addChip(getString(NoticeStatus.getLabelResource(searchQuery.noticeStatus)))
            }

            // Cleared so the replayed chips below can pass addChip's duplicate check for types.
            noticeTypes.clear()

            searchQuery.noticeType?.let { existing ->

                if (existing.isNotBlank()) {

                    // toStringRes returns 0 for a value with no label resource, and the raw value
                    // is then used as the phrase, as with DebtorLink types.
                    existing.split(",").forEach { value ->

                        NoticeTypes.toStringRes(value).let { resourceId ->
                            if (resourceId != 0) {
                                addChip(getString(resourceId))
                            } else {
                                addChip(value)
                            }
                        }
                    }
                }
            }

            // Cleared so the regions replayed below can pass addChip's duplicate check.
            selectedRegions.clear()

            searchQuery.region?.let { existing ->

                if (existing.isNotBlank()) {

                    // Ids that are not numbers or not among the loaded regions are dropped, so
                    // those regions get no chip.
                    existing.split(",").forEach { value ->

                        value.toLongOrNull()?.let { id ->
                            regions.firstOrNull { region -> region.id == id }?.let { region ->
                                addChip(region.name)
                            }
                        }
                    }
                }
            }

            // Favourites only, if selected by user.
            if (searchQuery.favourites) {
                // Reset so that addChip adds the chip.
                searchQuery.favourites = false
                // Without the reset, the favourites branch would return early and no chip would
                // appear.
                addChip(getString(R.string.favourites))
            }

            // Submit the search.
            binding.searchButton.setOnClickListener(SearchButtonClickListener(this))

            // Show help sequence.
            val help = ShowcaseConfig().apply {
                // Shows a two-step help overlay, first on the input and then on the search button,
                // half a second after the view appears.
                delay = 500L
                renderOverNavigationBar = true
            }

            MaterialShowcaseSequence(activity, "help_search").apply {
                setConfig(help)
                addSequenceItem(binding.searchKeywordsInput,
                    getString(R.string.help_search_1), getString(R.string.ok))
                addSequenceItem(binding.searchButton,
                    getString(R.string.help_search_2), getString(R.string.ok))
                start()
            }
        }
        return binding.root
    }

    override fun onDestroy() {

        super.onDestroy()
        // Cancels coroutines started in this fragment's MainScope.
        cancel()
    }

    override fun onDestroyView() {

        // Dropping the binding here means views are not held after the fragment's view is
        // destroyed.
        _binding = null
        super.onDestroyView()
    }

    override fun onResume() {

        // Logs a screen view each time the fragment resumes, using the class name as both screen
        // name and class.
        mainActivity.analytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundleOf(
            FirebaseAnalytics.Param.SCREEN_NAME to SearchFragment::class.java.simpleName,
            FirebaseAnalytics.Param.SCREEN_CLASS to SearchFragment::class.java.simpleName))
        super.onResume()
    }

    /**
     * Save the current query.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        // State can be saved before onCreateView has set the query, in which case nothing is
        // written and the arguments are used next time.
        if (::searchQuery.isInitialized) {

            outState.putParcelable("SEARCH_QUERY", searchQuery)
        }
    }

    companion object {

        const val FIRST_INDEX = 0
    }
}
