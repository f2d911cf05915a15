/*
 * Shows a paged, pull-to-refresh list of notification batches and loads more pages as the user
 * scrolls. The query comes from saved state, then from fragment arguments, then from a default.
 * The data source is created once per fragment instance and feeds the adapter. Callbacks
 * registered on the data source drive the refresh spinner and adapter updates. Page loads and
 * refreshes run as coroutines in a main-thread scope owned by the fragment. The query and the list
 * scroll position are saved for restoration.
 */
package app.telnofen.ui.fragments

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.telnofen.MainActivity
import app.telnofen.R
import app.telnofen.main.binding.NotificationListBinding
import app.telnofen.client.NotificationBatchDataSource
import app.telnofen.model.api.NotificationBatchQuery
import app.notice.sort.SortOrder
import app.telnofen.ui.listeners.NotificationsHelpRunnable
import app.telnofen.ui.listeners.NotificationsRefreshListener
import app.telnofen.ui.listeners.NotificationsSubscribeClickListener
import app.telnofen.ui.notifications.NotificationBatchAdapter
import app.search.view.EndlessScrollListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Acts as its own CoroutineScope backed by MainScope, so every launch here runs on the main
 * dispatcher until onDestroy cancels it.
 */
class NotificationsFragment : Fragment(), CoroutineScope {

    private val scope = MainScope()
    /**
     * Exists only between onCreateView and onDestroyView. Data-source callbacks use safe calls
     * because they can fire after the view is gone.
     */
    @JvmField var binding: NotificationListBinding? = null
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    lateinit var mainActivity: MainActivity
    lateinit var notifications: NotificationBatchDataSource
    lateinit var notificationListAdapter: NotificationBatchAdapter
    lateinit var notificationBatchQuery: NotificationBatchQuery

    companion object {
        const val INITIAL_OFFSET = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_notifications, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding = NotificationListBinding.inflate(inflater, container, false)

        // If a saved bundle exists but lacks the key, the arguments are not consulted and the
        // default query is used.
        val query = if (savedInstanceState != null) {
            savedInstanceState.getParcelable<NotificationBatchQuery>("NOTIFICATION_BATCH_QUERY")
        } else {
            arguments?.getParcelable<NotificationBatchQuery>("NOTIFICATION_BATCH_QUERY")
        }
        // The default query is (20, SortOrder.DESC, INITIAL_OFFSET), which starts from offset 0.
        notificationBatchQuery = query ?: NotificationBatchQuery(20, SortOrder.DESC, INITIAL_OFFSET)
        mainActivity = activity as MainActivity

        // The guard keeps already loaded pages when the view is recreated for the same fragment
        // instance. The query is copied into the data source only here, so a later restored query
        // does not replace it.
        if (!::notifications.isInitialized) {
            val okHttpClient = mainActivity.okHttpClient
            notifications = NotificationBatchDataSource(okHttpClient)
            notifications.notificationBatchQuery = notificationBatchQuery
        }

        val toolbar = mainActivity.supportActionBar
        toolbar?.setTitle(R.string.notifications)

        val layoutManager = LinearLayoutManager(activity)
        binding!!.recyclerView.layoutManager = layoutManager
        // A new adapter is built for each view, but it wraps the same data source.
        notificationListAdapter = NotificationBatchAdapter(notifications)
        binding!!.recyclerView.adapter = notificationListAdapter

        // Each onCreateView registers these callbacks again, so they capture the current adapter
        // and binding.
        notifications.setOnRefreshStarted {
            binding?.outerRefreshLayout?.isRefreshing = true
        }

        notifications.setOnRefreshFinished {
            notificationListAdapter.notifyDataSetChanged()
            binding?.outerRefreshLayout?.isRefreshing = false
        }

        notifications.setOnPageLoaded {
            notificationListAdapter.notifyDataSetChanged()
        }

        val endlessScrollListener = object : EndlessScrollListener(layoutManager) {

            override fun onLoadMore() {
                // Only request the next page when no load is running and more pages remain
                if (!notifications.isLoading && !notifications.endReached) {
                    launch {
                        notifications.loadNextPage()
                    }
                }
            }
        }
        binding!!.recyclerView.addOnScrollListener(endlessScrollListener)
        binding!!.outerRefreshLayout.setOnRefreshListener(NotificationsRefreshListener(this))

        // The layout manager state is restored after the adapter is attached, so the saved scroll
        // position applies to the existing items.
        savedInstanceState?.let { bundle ->
            val state = bundle.getParcelable<Parcelable>("LAYOUT_MANAGER_STATE")
            state?.let {
                binding!!.recyclerView.layoutManager?.onRestoreInstanceState(state)
            }
        }
        val floatingActionButton = mainActivity.fab
        floatingActionButton.show()
        mainActivity.toolbar.post(NotificationsHelpRunnable(this))

        // The indefinite snackbar stays visible until it is dismissed or its subscribe action is
        // used.
        if (!mainActivity.hasSubscription(null)) {
            val snackBar = Snackbar.make(mainActivity.navigationView, R.string.subscription_required_notifications, Snackbar.LENGTH_INDEFINITE)
            snackBar.setAction(R.string.subscribe, NotificationsSubscribeClickListener(this))
            snackBar.show()
        }
        return binding!!.refreshLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending page loads and refreshes. The scope is never recreated, so
        // later launch calls do nothing.
        scope.cancel()
    }

    override fun onDestroyView() {
        // Releases the view binding so the destroyed view hierarchy is not held.
        binding = null
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_refresh) {
            // The adapter is notified before the refresh. The refresh-started callback then shows
            // the spinner, and the refresh-finished callback hides it.
            launch {
                notificationListAdapter.notifyDataSetChanged()
                notifications.refresh()
            }

            return true
        }

        return false
    }

    override fun onResume() {
        // Logs a screen view on each resume, using the class's simple name for both the screen
        // name and the screen class. The event is skipped when analytics is null.
        mainActivity.analytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundleOf(Pair(FirebaseAnalytics.Param.SCREEN_NAME, NotificationsFragment::class.java.simpleName),
                Pair(FirebaseAnalytics.Param.SCREEN_CLASS, NotificationsFragment::class.java.simpleName)))
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This can run before onCreateView has set the query, hence the isInitialized check.
        if (::notificationBatchQuery.isInitialized) {
            outState.putParcelable("NOTIFICATION_BATCH_QUERY", notificationBatchQuery)
        }
        binding?.recyclerView?.layoutManager?.let {
            // Scroll state is saved only while a view and layout manager exist, and is read back
            // in onCreateView under "LAYOUT_MANAGER_STATE".
            val bundle = binding?.recyclerView?.layoutManager?.onSaveInstanceState()

            bundle?.let {
                outState.putParcelable("LAYOUT_MANAGER_STATE", bundle)
            }
        }
    }

}
