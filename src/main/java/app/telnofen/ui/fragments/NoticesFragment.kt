/*
 * Shows a paged list of notices for one search query and lets the user act on them from the
 * options menu. onCreateView settles the query, reuses or builds a NoticeDataSource, and wires its
 * refresh and page callbacks to the adapter and the swipe-refresh layout. Scrolling and refreshes
 * load data in coroutines launched in this fragment's MainScope, which onDestroy cancels. Menu
 * actions navigate to search or analytics, merge selected notices, save the query as a profile, or
 * export results through DownloadManager. On API 23 to 28, an export first asks for storage
 * permission, and pendingFileType carries the chosen file type until onRequestPermissionsResult
 * resumes it.
 */
package app.telnofen.ui.fragments

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.selection.MutableSelection
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.LinearLayoutManager
import app.search.view.EndlessScrollListener
import app.search.view.RecyclerItemDetailsLookup
import app.search.view.RecyclerKeyProvider
import app.telnofen.MainActivity
import app.telnofen.R
import app.telnofen.client.NoticeDataSource
import app.telnofen.main.binding.TenderListBinding
import app.telnofen.model.api.NoticeStatus
import app.telnofen.model.api.SearchQuery
import app.telnofen.ui.listeners.NoticesCancelListener
import app.telnofen.ui.listeners.NoticesSaveProfileNoOpClickListener
import app.telnofen.ui.listeners.NoticesCsvExportNoOpClickListener
import app.telnofen.ui.listeners.NoticesXlsxExportNoOpClickListener
import app.telnofen.ui.listeners.NoticesHelpRunnable
import app.telnofen.ui.listeners.NoticesSaveProfileListener
import app.telnofen.ui.listeners.NoticesRefreshListener
import app.telnofen.ui.listeners.NoticesMergeNoOpClickListener
import app.telnofen.ui.listeners.NoticesSubscribeAltClickListener
import app.telnofen.ui.listeners.NoticesSubscribeAltClickListener2
import app.telnofen.ui.listeners.NoticesSubscribeClickListener
import app.telnofen.ui.listeners.NoticesXlsExportNoOpClickListener
import app.telnofen.ui.listeners.mergeSelectedNotices
import app.telnofen.ui.notices.NoticeListAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Delegating CoroutineScope to MainScope() makes each bare launch in this class run on the main
 * dispatcher. The scope lives for the whole fragment, across view recreations, until onDestroy
 * cancels it.
 */
class NoticesFragment : Fragment(), CoroutineScope by MainScope() {

    /**
     * Non-null only between onCreateView and onDestroyView. Callbacks that can outlive the view
     * read it with ?. so they do nothing once it is null.
     */
    @JvmField var binding: TenderListBinding? = null
    lateinit var mainActivity: MainActivity
    lateinit var searchQuery: SearchQuery
    /**
     * Built once per fragment instance and kept when the view is recreated, so loaded pages
     * survive. Its searchQuery is set only when it is first built.
     */
    lateinit var notices: NoticeDataSource
    lateinit var noticeListAdapter: NoticeListAdapter
    /**
     * Initialised only when the user has the Administrator role, which is why onSaveInstanceState
     * checks isInitialized before using it.
     */
    lateinit var tracker: SelectionTracker<Long>
    /**
     * Holds the export type while the storage permission request is pending, so that
     * onRequestPermissionsResult can repeat the download with the same type.
     */
    private var pendingFileType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the menu callbacks below (onCreateOptionsMenu, onOptionsItemSelected,
        // onPrepareOptionsMenu) are not invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_notices, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TenderListBinding.inflate(inflater, container, false)
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // The saved state wins over the arguments, so after recreation the query stored by
        // onSaveInstanceState is used. On first creation the query comes from the "SEARCH_QUERY"
        // argument, and if neither exists it is built from the default preferences.
        val savedQuery = (savedInstanceState ?: arguments)?.getParcelable<SearchQuery>("SEARCH_QUERY")
        searchQuery = savedQuery ?: SearchQuery.fromPreferences(preferences)
        mainActivity = activity as MainActivity
        mainActivity.updateLoginMenu()
        // Skipping this on view recreation keeps the existing data source, its cached pages and
        // its callbacks target, instead of starting an empty list.
        if (!::notices.isInitialized) {
            notices =
                    NoticeDataSource(mainActivity.okHttpClient, mainActivity.noticeCache)
            notices.searchQuery = searchQuery
        }

        when {
            // With blank text the title depends on the query mode, checked in order: favourites,
            // then a non-ALL status, then a non-zero notification batch, then the generic label.
            // Otherwise only the first line is shown; for example, text "roads\nbridges" gives the
            // title "roads".
            searchQuery.text.isNullOrBlank() -> when {
                searchQuery.favourites -> mainActivity.supportActionBar?.setTitle(R.string.favourites)
                searchQuery.noticeStatus != NoticeStatus.ALL -> {
                    mainActivity.supportActionBar?.setTitle(NoticeStatus.getLabelResource(searchQuery.noticeStatus))
                }
                searchQuery.notificationBatchId != 0L -> mainActivity.supportActionBar?.setTitle(R.string.notification_results)
                else -> mainActivity.supportActionBar?.setTitle(R.string.search_results)
            }
            else -> mainActivity.supportActionBar?.setTitle(searchQuery.text!!.split('\n').first())
        }

        val layoutManager = LinearLayoutManager(activity)
        binding!!.recyclerView.layoutManager = layoutManager

        // Favourites are always shown from a fresh load rather than from pages left over from an
        // earlier search.
        if (searchQuery.favourites) {
            // replace search results with a clean set (favourites)
            notices.reset()
        }

        noticeListAdapter = NoticeListAdapter(notices)
        binding!!.recyclerView.adapter = noticeListAdapter

        // Shows the spinner whenever the data source starts a refresh, including ones started from
        // the menu rather than by swiping.
        notices.setOnRefreshStarted {
            binding?.refreshLayout?.isRefreshing = true
        }

        // Redraws the whole list after a refresh, because a refresh can replace every item, and
        // then hides the spinner.
        notices.setOnRefreshFinished {
            noticeListAdapter.notifyDataSetChanged()
            binding?.refreshLayout?.isRefreshing = false
        }

        // New pages are only appended, but the adapter is still fully redrawn here rather than
        // told about the inserted range.
        notices.setOnPageLoaded {
            noticeListAdapter.notifyDataSetChanged()
        }

        // Multi-selection is only needed to merge notices, and the merge menu item is shown only
        // for this role (see onPrepareOptionsMenu). Selected keys are stored as Longs so they can
        // be restored from the saved bundle.
        if (mainActivity.hasRole("Administrator")) {
            tracker = SelectionTracker.Builder(
                "selectedNotice",
                binding!!.recyclerView,
                RecyclerKeyProvider(binding!!.recyclerView),
                RecyclerItemDetailsLookup(binding!!.recyclerView),
                StorageStrategy.createLongStorage()
            ).withSelectionPredicate(
                SelectionPredicates.createSelectAnything()
            ).build()
            noticeListAdapter.selectionTracker = tracker
            if (null != savedInstanceState) tracker.onRestoreInstanceState(savedInstanceState)
        }

        val scrollListener = object : EndlessScrollListener(layoutManager) {
            // The exhausted and isLoading checks stop a second page request while one is in
            // flight, and stop any request once the last page has arrived.
            override fun onLoadMore() {
                if (!notices.exhausted && !notices.isLoading)
                    launch { notices.loadNextPage() }
            }
        }

        binding!!.recyclerView.addOnScrollListener(scrollListener)

        binding!!.refreshLayout.setOnRefreshListener(NoticesRefreshListener(this))

        // Restores the scroll position saved under "LAYOUT_MANAGER_STATE" in onSaveInstanceState.
        if (savedInstanceState != null) {
            val layoutManagerState = savedInstanceState.getParcelable<Parcelable>("LAYOUT_MANAGER_STATE")
            if (layoutManagerState != null) {
                binding!!.recyclerView.layoutManager?.onRestoreInstanceState(layoutManagerState)
            }
        }

        mainActivity.fab.show()

        // Posting to the toolbar delays the help runnable until after the toolbar's pending layout
        // pass.
        mainActivity.toolbar.post(NoticesHelpRunnable(this))

        return binding!!.root
    }

    override fun onDestroyView() {
        // Cleared so the fragment drops its reference to the destroyed view hierarchy while the
        // fragment itself lives on.
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any page load, refresh or merge coroutine still running, so none of them touches
        // the fragment after it is destroyed.
        cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // Navigates with the query under "SEARCH_QUERY", the same key onCreateView reads from
            // its arguments, so the search screen opens prefilled.
            R.id.action_search -> {
                val navHostFragment =
                    mainActivity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                navHostFragment?.let {
                    NavHostFragment.findNavController(it).navigate(
                        R.id.searchFragment, bundleOf(Pair(
                                "SEARCH_QUERY",
                                searchQuery.copy()
                            )
                        )
                    )
                }
                return true
            }

            R.id.action_merge_notices -> {
                // The selection is copied into a MutableSelection before use. With nothing
                // selected, a snackbar explains this; otherwise the selected keys are passed as a
                // LongArray to mergeSelectedNotices in a coroutine.
                val selection = MutableSelection<Long>()
                tracker.copySelection(selection)
                if (!selection.any()) {
                    val snackbar = Snackbar.make(
                        requireView(),
                        R.string.merge_no_selection
                        , Snackbar.LENGTH_LONG
                    )
                    snackbar.setAction(R.string.ok, NoticesMergeNoOpClickListener())
                    snackbar.show()
                } else {
                    val ids = selection.toList().toLongArray()
                    launch {
                        mergeSelectedNotices(this@NoticesFragment, ids)
                    }
                }
                return true
            }

            // appbar/menu
            R.id.action_export_notices_csv -> {
                // Each export item follows the same three steps: without a subscription, an
                // indefinite snackbar offers to subscribe. With at least one loaded notice, the
                // results for the current searchQueryId are downloaded. Otherwise a snackbar
                // reports that there is no data.
                if (!mainActivity.hasSubscription(null)) {
                    val snackbar = Snackbar.make(
                        requireView(),
                        R.string.subscription_required_export
                        , Snackbar.LENGTH_INDEFINITE
                    )
                    snackbar.setAction(R.string.subscribe, NoticesSubscribeClickListener(this))
                    snackbar.show()
                } else if (notices.count() > 0) {
                    val fileType = "csv"
                    downloadSearchResults(notices.searchQueryId, fileType)
                } else {
                    val snackbar = Snackbar.make(
                        requireView(),
                        R.string.export_no_data
                        , Snackbar.LENGTH_LONG
                    )
                    snackbar.setAction(R.string.ok, NoticesCsvExportNoOpClickListener())
                    snackbar.show()
                }
                return true
            }

            // Same flow as the CSV export, but with "xls" as the file type and its own listener
            // classes.
            R.id.action_export_notices_xls -> {
                if (!mainActivity.hasSubscription(null)) {
                    val snackbar = Snackbar.make(
                        requireView(),
                        R.string.subscription_required_export
                        , Snackbar.LENGTH_INDEFINITE
                    )
                    snackbar.setAction(R.string.subscribe, NoticesSubscribeAltClickListener(this))
                    snackbar.show()
                } else if (notices.count() > 0) {
                    val fileType = "xls"
                    downloadSearchResults(notices.searchQueryId, fileType)
                } else {
                    val snackbar = Snackbar.make(
                        requireView(),
                        R.string.export_no_data
                        , Snackbar.LENGTH_LONG
                    )
                    snackbar.setAction(R.string.ok, NoticesXlsExportNoOpClickListener())
                    snackbar.show()
                }
                return true
            }

            // Same flow again, with "xlsx" as the file type.
            R.id.action_export_notices_xlsx -> {
                if (!mainActivity.hasSubscription(null)) {
                    val snackbar = Snackbar.make(
                        requireView(),
                        R.string.subscription_required_export
                        , Snackbar.LENGTH_INDEFINITE
                    )
                    snackbar.setAction(R.string.subscribe, NoticesSubscribeAltClickListener2(this))
                    snackbar.show()
                } else if (notices.count() > 0) {
                    val fileType = "xlsx"
                    downloadSearchResults(notices.searchQueryId, fileType)
                } else {
                    val snackbar = Snackbar.make(
                        requireView(),
                        R.string.export_no_data
                        , Snackbar.LENGTH_LONG
                    )
                    snackbar.setAction(R.string.ok, NoticesXlsxExportNoOpClickListener())
                    snackbar.show()
                }
                return true
            }

            R.id.action_analytics -> {
                val navHostFragment =
                    mainActivity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                navHostFragment?.let {
                    // Passes both the query and the server-side searchQueryId, so the analytics
                    // screen can work on the same result set.
                    NavHostFragment.findNavController(it).navigate(
                        R.id.analyticsFragment,
                        bundleOf(
                            Pair("SEARCH_QUERY", searchQuery.copy()),
                            Pair("SEARCH_QUERY_ID", notices.searchQueryId)
                        )
                    )
                }
                return true
            }

            R.id.action_save_as_profile -> {
                // The profile name field is prefilled with the current action bar title. The 32
                // padding values are raw pixels, not dp. Saving is handled by
                // NoticesSaveProfileListener, which receives the EditText to read the name.
                if (searchQuery.canSave()) {
                    val builder = MaterialAlertDialogBuilder(requireContext())
                    builder.setTitle(R.string.new_profile_name)
                    val layout = LinearLayout(context)
                    layout.orientation = LinearLayout.VERTICAL
                    layout.setPadding(32, 32, 32, 32)
                    val input = EditText(requireContext())
                    input.inputType = InputType.TYPE_CLASS_TEXT
                    input.setText(mainActivity.supportActionBar?.title)
                    layout.addView(input)
                    builder.setView(layout)
                    builder.setPositiveButton(R.string.ok, NoticesSaveProfileListener(this, input))
                    builder.setNegativeButton(R.string.cancel, NoticesCancelListener())
                    builder.create().show()
                } else {
                    val snackbar = Snackbar.make(
                        requireView(),
                        R.string.search_cannot_save
                        , Snackbar.LENGTH_LONG
                    )
                    snackbar.setAction(R.string.ok, NoticesSaveProfileNoOpClickListener())
                    snackbar.show()
                }
                return true
            }
            R.id.action_refresh -> {
                // The list is redrawn before the refresh starts. onRefreshFinished redraws it again once new
                // data arrives.
                launch {
                    noticeListAdapter.notifyDataSetChanged()
                    notices.refresh()
                }
                return true
            }
        }
        return false
    }

    /**
     * Runs before the menu is shown, so the merge item follows the Administrator role and the save
     * item follows whether the current query can be saved.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.action_merge_notices)?.isVisible =
            mainActivity.hasRole("Administrator")
        menu.findItem(R.id.action_save_as_profile)?.isVisible = searchQuery.canSave()
    }

    override fun onResume() {
        // Logs a screen view on every resume, not only on first display, using the class's simple
        // name as both the screen name and the screen class.
        mainActivity.analytics?.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(
                Pair(FirebaseAnalytics.Param.SCREEN_NAME, NoticesFragment::class.java.simpleName),
                Pair(FirebaseAnalytics.Param.SCREEN_CLASS, NoticesFragment::class.java.simpleName)
            )
        )
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Each write is guarded because the state can be saved before onCreateView has run, or
        // after the view is gone. The keys match the ones onCreateView reads back.
        if (::searchQuery.isInitialized) outState.putParcelable("SEARCH_QUERY", searchQuery)
        if (::tracker.isInitialized) tracker.onSaveInstanceState(outState)
        if (binding?.recyclerView?.layoutManager != null) {
            val layoutManagerState = binding?.recyclerView?.layoutManager?.onSaveInstanceState()
            if (null != layoutManagerState) outState.putParcelable("LAYOUT_MANAGER_STATE", layoutManagerState)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first result is checked, because downloadSearchResults requests a single
        // permission. The request code is ignored, and nothing happens if the user denies the
        // permission.
        if (grantResults.isNotEmpty() && PackageManager.PERMISSION_GRANTED == grantResults[0] && null != pendingFileType)
            downloadSearchResults(notices.searchQueryId, pendingFileType!!)
    }


    private fun downloadSearchResults(id: Long, fileType: String) {
        val title: String
        // WRITE_EXTERNAL_STORAGE needs a runtime grant from API 23 on, and this check applies only
        // up to 28. If the permission is missing, the export stops here and resumes in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT in 23..28) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                pendingFileType = fileType
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
                return
            }
        }
        val actionBarTitle = mainActivity.supportActionBar?.title?.trim()
        // Characters outside the regex class are stripped after trimming. For example, "Roads &
        // Bridges: 2" becomes "Roads  Bridges 2", and "& Roads" becomes " Roads", because
        // whitespace is kept. With no title, "Search Results" is used.
        title = if (actionBarTitle == null) "Search Results" else "[^0-9a-zA-Z-_\\s]".toRegex()
            .replace(actionBarTitle, "")

        // The id segment is filled with notices.searchQueryId by every caller shown here.
        val uri = "https://api.example/api/v1/Download/SearchResults/$id/$fileType"

        // The request sends the API token as a bearer Authorization header. It shows a
        // notification that stays after completion and saves the file to the public Downloads
        // folder, named from the sanitised title plus the file type.
        DownloadManager.Request(Uri.parse(uri)).run {
            setDescription("Search Results")
            setTitle("$title.$fileType")
            addRequestHeader("Authorization", "Bearer ${mainActivity.apiToken}")
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Called only below Android 10 (Q).
                allowScanningByMediaScanner()
            }
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "$title.$fileType"
            )
            // If the fragment is detached, the context is null, so no manager is found and nothing
            // is enqueued.
            val manager =
                context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
            manager?.enqueue(this)
        }
    }

    // region EXTRAS
    companion object {
        const val REQUEST_NONE = 0
    }
    // endregion
}
