package app.telnofen.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.ShareActionProvider
import androidx.core.os.bundleOf
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import app.telnofen.MainActivity
import app.telnofen.R
import app.telnofen.main.binding.PagerBinding
import app.telnofen.client.NoticeDataSource
import app.telnofen.model.Notice
import app.telnofen.model.api.SearchQuery
import app.telnofen.ui.listeners.NoticeDetailsCancelListener
import app.telnofen.ui.listeners.NoticeDetailsUnmergeListener
import app.telnofen.ui.listeners.NoticeDetailsHelpRunnable
import app.telnofen.ui.notices.NoticeRecyclerViewAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.FirebaseAppIndex
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 *  Notice details fragment for viewing a notice.
 */
class NoticeDetailsFragment : Fragment(), CoroutineScope by MainScope() {

    /** Main activity */
    lateinit var mainActivity: MainActivity
    /** Notice data source */
    lateinit var notices: NoticeDataSource

    /** Share provider */
    private var shareActionProvider: ShareActionProvider? = null

    /** Favourite menu item */
    private var favouriteMenuItem: MenuItem? = null
    /** Unmerge menu item */
    private var unmergeMenuItem: MenuItem? = null

    /** Bound views */
    @JvmField var binding: PagerBinding? = null

    /** Notice Id */
    var noticeId = 0L
    /** Notice Ids */
    private var noticeIds: LongArray? = null
    /** Notice title and id */
    private var noticeTitleAndId: String? = null
    /** Search query */
    private var searchQuery: SearchQuery? = null

    /** App index action */
    private var appIndexAction: Action? = null

    /** Default position to show */
    var currentPosition = DEFAULT_POSITION

    /** Page change listener */
    private var pageChangeListener: ViewPager2.OnPageChangeCallback? = null

    /**
     * Creates the fragment, ensuring we show menu items.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * On create options menu
     *
     * @param menu Options menu
     * @param inflater Options menu inflater
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_notice, menu)
        // The menu can be created before or after the view. The share intent is set here only if
        // binding already exists. Otherwise the page callback sets it.
        launch {
            // Share provider
            menu.findItem(R.id.action_share)?.apply {
                // The cast throws if the share item's provider is missing or is not a
                // ShareActionProvider.
                shareActionProvider = MenuItemCompat.getActionProvider(this) as ShareActionProvider
                binding?.apply {
                    (noticePager.adapter as NoticeRecyclerViewAdapter)
                        .getNotice(noticePager.currentItem)?.also { notice ->
                            shareNotice(notice)
                        }
                }
            }
            // Favourites menu
            favouriteMenuItem = menu.findItem(R.id.action_add_to_favourites)
            updateFavouriteState(noticeId)
            // Unmerge menu
            unmergeMenuItem = menu.findItem(R.id.action_unmerge_notice)
            updateUnmergeMenuItem()
        }
    }

    /**
     * On create view
     *
     * @return View
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = PagerBinding.inflate(inflater, container, false)
        // Get main activity
        mainActivity = activity as MainActivity
        // Get the notices data source
        notices = NoticeDataSource(mainActivity.okHttpClient, mainActivity.noticeCache)
        if (savedInstanceState != null) {
            noticeId = savedInstanceState.getLong("NOTICE_ID")
            noticeIds = savedInstanceState.getLongArray("NOTICE_IDS")
            searchQuery = savedInstanceState.getParcelable("SEARCH_QUERY")
            noticeTitleAndId = savedInstanceState.getString("NOTICE_TITLE_AND_ID")
        } else {
            // Extract the notice id
            noticeId = arguments?.getLong("NOTICE_ID") ?: 0L
            // Extract the notice ids
            noticeIds = arguments?.getLongArray("NOTICE_IDS")
            // Extract search query used
            searchQuery = arguments?.getParcelable<SearchQuery>("SEARCH_QUERY")
            // Notice title and id
            noticeTitleAndId = arguments?.getString("NOTICE_TITLE_AND_ID")
        }
        // A non-zero id or a blank title-and-id means the id is used directly. Only a title-and-id
        // with no id triggers a lookup of the notice.
        if (noticeTitleAndId.isNullOrBlank() || noticeId != 0L) {
            // With a single id and no list, the pager gets a one-page list, for example 42 becomes
            // [42].
            if (noticeId > 0L && noticeIds == null) {
                noticeIds = longArrayOf(noticeId)
            }
        } else {
            try {
                // runBlocking holds the main thread until the lookup by title and id finishes.
                // Because launch is its child, a failure inside it is rethrown here and reaches
                // the catch below. A null result from notices.get also lands there, as a
                // NullPointerException from the !!.
                runBlocking {
                    launch {
                        val notice: Notice = notices.get(noticeTitleAndId!!)!!
                        noticeId = notice.id
                        noticeIds = longArrayOf(notice.id)
                    }
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log("NoticeDetailsFragment.onCreate Error: $e")
                FirebaseCrashlytics.getInstance().recordException(e)
                Snackbar.make(mainActivity.navigationView, R.string.generic_error, Snackbar.LENGTH_LONG)
                    .setAction(R.string.ok) {}
                    .show()
                // The notice could not be resolved, so this screen is taken off the back stack, and
                // shows no pages until it goes.
                findNavController().popBackStack()
                return binding!!.root
            }
        }
        if ((noticeIds?.count() ?: 0) > 0) {
            // indexOf returns -1 when noticeId is not in the list. The fallback applies only when
            // the array is null.
            currentPosition = noticeIds?.indexOf(noticeId) ?: DEFAULT_POSITION
        }
        // Install adapter
        val adapter = NoticeRecyclerViewAdapter(mainActivity, notices, noticeIds!!)
        // The adapter serves one page per id, in the order of noticeIds.
        binding!!.noticePager.adapter = adapter
        // Install page change listener
        val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Update action bar
                mainActivity.supportActionBar?.title = adapter.getTitle(position)
                // The page's id is taken at once, so the menu acts on the page shown even before
                // its notice has loaded.
                noticeId = noticeIds?.getOrNull(position) ?: noticeId
                // Update selected notice
                launch {
                    val notice = adapter.getNotice(position)
                    // Update app index
                    appIndexAction?.apply {
                        // The previous page's index action is ended before the next one starts, so
                        // at most one is open.
                        FirebaseAppIndex.getInstance(requireContext()).end(this)
                    }
                    // For a null notice, the previous action is kept and started again below.
                    if (notice != null) {
                        appIndexAction = Action.Builder(Action.Builder.VIEW_ACTION)
                            .setObject(
                                notice.title ?: "",
                                "https://notices.example/Notice/${notice.titleAddress}-${notice.id}/"
                            )
                            .build()
                    }
                    appIndexAction?.apply {
                        FirebaseAppIndex.getInstance(requireContext()).start(this)
                    }
                    // Show share notice intent
                    shareNotice(notice)
                    // Update favourites menu
                    updateFavouriteState(notice?.id ?: 0L)
                    // Update unmerge menu
                    updateUnmergeMenuItem(notice)
                    // Update notice id
                    noticeId = notice?.id ?: noticeId
                }
            }
        }
        // It is kept so that onDestroyView can unregister the same callback instance.
        this.pageChangeListener = pageChangeListener
        binding!!.noticePager.registerOnPageChangeCallback(pageChangeListener)
        // Display current notice
        binding!!.noticePager.setCurrentItem(noticeIds?.indexOf(noticeId) ?: DEFAULT_POSITION, false)
        // Update action bar
        mainActivity.supportActionBar?.title = adapter.getTitle(binding!!.noticePager.currentItem)
        // Share notice
        launch {
            // This coroutine may run after onDestroyView has set binding to null, so it checks
            // first.
            if (binding != null) {
                adapter.getNotice(binding!!.noticePager.currentItem)?.also { notice ->
                    shareNotice(notice)
                }
            }
        }
        // Floating action button
        mainActivity.fab.show()
        // Show help
        mainActivity.toolbar.post(NoticeDetailsHelpRunnable(this))

        return binding!!.root
    }

    /** Stops what this screen started, so nothing outlives it. */
    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The adapter and callback are detached before the binding is dropped. After that, binding
        // is null and later coroutines skip their work.
        binding!!.noticePager.adapter = null
        pageChangeListener?.also {
            binding!!.noticePager.unregisterOnPageChangeCallback(it)
        }
        binding = null
        super.onDestroyView()
    }

    /**
     * On options item selected
     *
     * @param item Selected menu item
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Add to favourites
            R.id.action_add_to_favourites -> {
                // The favourite state is toggled. The item is then redrawn from the stored state,
                // not from the assumed result.
                launch {
                    // Removing favourite or adding one?
                    if (mainActivity.favourites.isFavourite(noticeId)) {
                        mainActivity.favourites.removeFavourite(noticeId)
                    } else {
                        mainActivity.favourites.addFavourite(noticeId)
                    }
                    updateFavouriteState(noticeId)
                }
            }
            R.id.action_notice_history -> {
                val host = mainActivity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                val controller = host?.findNavController()
                controller?.navigate(
                    R.id.noticeHistoryFragment,
                    bundleOf("NOTICE_ID" to noticeId),
                    null
                )
                return true
            }
            R.id.action_search -> {
                val host = mainActivity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                val controller = host?.findNavController()
                controller?.navigate(
                    R.id.searchFragment,
                    bundleOf("SEARCH_QUERY" to searchQuery?.copy()),
                    null
                )
                return true
            }
            // Ask to unmerge notices
            R.id.action_unmerge_notice -> {
                MaterialAlertDialogBuilder(requireContext())
                    .setMessage(R.string.unmerge_ask)
                    .setPositiveButton(R.string.yes, NoticeDetailsUnmergeListener(this))
                    .setNegativeButton(R.string.no, NoticeDetailsCancelListener.INSTANCE)
                    .create()
                    .show()
                return true
            }
        }
        // The favourites branch also ends here, so it reports the item as unhandled even though it
        // acts on it.
        return false
    }

    /**
     * Prepare the options menu for use.
     *
     * @param menu Options menu
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        // Logged-out users see none of the four actions. Unmerge and history also require the
        // Administrator role.
        if (!mainActivity.isLoggedIn()) {
            menu.findItem(R.id.action_add_to_favourites)?.isVisible = false
            menu.findItem(R.id.action_search)?.isVisible = false
            menu.findItem(R.id.action_unmerge_notice)?.isVisible = false
            menu.findItem(R.id.action_notice_history)?.isVisible = false
        } else {
            menu.findItem(R.id.action_add_to_favourites)?.isVisible = true
            menu.findItem(R.id.action_search)?.isVisible = true
            menu.findItem(R.id.action_unmerge_notice)?.isVisible = mainActivity.hasRole("Administrator")
            menu.findItem(R.id.action_notice_history)?.isVisible = mainActivity.hasRole("Administrator")
        }
    }

    /**
     * On resume
     */
    override fun onResume() {
        super.onResume()
        // Record this view
        mainActivity.analytics?.also { analytics ->
            analytics.logEvent(
                FirebaseAnalytics.Event.SCREEN_VIEW,
                bundleOf(
                    FirebaseAnalytics.Param.SCREEN_NAME to NoticeDetailsFragment::class.java.simpleName,
                    FirebaseAnalytics.Param.SCREEN_CLASS to NoticeDetailsFragment::class.java.simpleName
                )
            )
        }
    }

    /**
     * On save instance state
     *
     * @param outState Out state
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Save state
        outState.putLong("NOTICE_ID", noticeId)
        // The saved noticeId is the last selected page. A restore therefore reopens that page
        // instead of the one first requested.
        outState.putLongArray("NOTICE_IDS", noticeIds)
        outState.putParcelable("SEARCH_QUERY", searchQuery)
        outState.putString("NOTICE_TITLE_AND_ID", noticeTitleAndId)
    }

    /**
     * On pause
     */
    override fun onPause() {
        // Update app index
        appIndexAction?.apply {
            // The index action is paired with the start in onPageSelected. It is not started again
            // on resume until a page is selected.
            FirebaseAppIndex.getInstance(requireContext()).end(this)
        }
        super.onPause()
    }

    /**
     * Update unmerge menu item?
     *
     * @param notice Notice, optional
     */
    private suspend fun updateUnmergeMenuItem(notice: Notice? = null) {
        var shownNotice = notice
        if (shownNotice == null) {
            // With no notice given, this uses the page shown.
            val adapter = binding?.noticePager?.adapter as NoticeRecyclerViewAdapter?
            shownNotice = adapter?.getNotice(binding?.noticePager?.currentItem ?: currentPosition)
        }
        if (mainActivity.isLoggedIn() && mainActivity.hasRole("Administrator") && shownNotice != null) {
            // Unmerge is enabled only for administrators, and only when the notice has a duplicate
            // id or a non-empty see-also list.
            unmergeMenuItem?.isEnabled = (shownNotice.duplicateNoticeId != null) ||
                    (!shownNotice.seeAlso.isNullOrEmpty())
        } else {
            unmergeMenuItem?.isEnabled = false
        }
    }

    /** Update favourite state */
    suspend fun updateFavouriteState(noticeId: Long) {
        // When logged out, the icon and title are left unchanged, and the item is hidden by
        // onPrepareOptionsMenu.
        if (!mainActivity.isLoggedIn()) {
            return
        }
        // Adjust icons appropriately
        if (mainActivity.favourites.isFavourite(noticeId)) {
            favouriteMenuItem?.setIcon(R.drawable.star)
            favouriteMenuItem?.setTitle(R.string.action_favourites_remove)
        } else {
            favouriteMenuItem?.setIcon(R.drawable.star_empty)
            favouriteMenuItem?.setTitle(R.string.action_favourites_add)
        }
    }

    /**
     * Share notice
     *
     * @param notice Notice
     */
    private fun shareNotice(notice: Notice?) {
        // This does nothing until the menu has supplied the provider, or when the page's notice is
        // not loaded.
        if (shareActionProvider != null && notice != null) {
            // Create share intent
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, notice.title)
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "https://notices.example/Notice/${notice.titleAddress}-${notice.id}/"
            )
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareActionProvider?.setShareIntent(shareIntent)
        }
    }

    companion object {
        /** Default position */
        private const val DEFAULT_POSITION = 0
    }
}
