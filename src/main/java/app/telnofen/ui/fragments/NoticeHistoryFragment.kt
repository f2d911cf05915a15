/*
 * Shows the paged history of one notice in a RecyclerView inside a swipe-to-refresh layout.
 * NoticeHistoryDataSource does the loading and tells the fragment through three callbacks, which
 * update the adapter and the refresh spinner. Refreshes come from a swipe or from the menu action.
 * Menu refreshes run as coroutines on the fragment's MainScope, which is cancelled in onDestroy.
 * The notice id and the list's scroll position are saved and restored across recreation.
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
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.telnofen.MainActivity
import app.telnofen.R
import app.telnofen.main.binding.NoticeHistoryListBinding
import app.telnofen.client.NoticeHistoryDataSource
import app.notices.history.NoticeHistoryAdapter
import app.telnofen.ui.listeners.NoticeHistoryRefreshListener
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** A simple [Fragment] subclass. */
class NoticeHistoryFragment : Fragment(), CoroutineScope by MainScope() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never called and the refresh action does not
        // appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_notice_history, menu)
    }

    private var binding: NoticeHistoryListBinding? = null
    /**
     * Picked in this order: the saved state, then the arguments, then 0.
     */
    private var noticeId: Long = 0
    private lateinit var mainActivity: MainActivity
    lateinit var noticeHistory: NoticeHistoryDataSource
    lateinit var noticeHistoryListAdapter: NoticeHistoryAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_notice_history, container, false)
        // Fails early with the resource name if the layout has no list view.
        val recyclerView = root.findViewById<RecyclerView>(R.id.notice_history_list)
            ?: throw NullPointerException(
                "Missing required view with ID: ${root.resources.getResourceName(R.id.notice_history_list)}"
            )
        // The binding is built by hand, and the root layout is passed twice.
        binding = NoticeHistoryListBinding(root as SwipeRefreshLayout, recyclerView, root)
        // Bundle.getLong gives 0 for a missing key, so a saved bundle always wins over the
        // arguments.
        noticeId = savedInstanceState?.getLong("NOTICE_ID") ?: arguments?.getLong("NOTICE_ID") ?: 0L
        mainActivity = activity as MainActivity
        // Created once for each fragment instance, so pages already loaded survive when the view
        // is rebuilt; its noticeId stays at the first value.
        if (!::noticeHistory.isInitialized) {
            noticeHistory = NoticeHistoryDataSource(
                mainActivity.okHttpClient).apply { this.noticeId = this@NoticeHistoryFragment.noticeId }
        }
        mainActivity.supportActionBar?.setTitle(R.string.action_notice_history)
        binding!!.recyclerView.layoutManager = LinearLayoutManager(activity)
        noticeHistoryListAdapter = NoticeHistoryAdapter(noticeHistory)
        binding!!.recyclerView.adapter = noticeHistoryListAdapter
        // The callbacks are registered again for each view and reach the binding through safe
        // calls, so they do nothing once the view is destroyed.
        noticeHistory.setOnRefreshStarted {
            binding?.outerRefreshLayout?.isRefreshing = true
        }
        noticeHistory.setOnRefreshFinished {
            noticeHistoryListAdapter.notifyDataSetChanged()
            binding?.outerRefreshLayout?.isRefreshing = false
        }
        noticeHistory.setOnPageLoaded {
            noticeHistoryListAdapter.notifyDataSetChanged()
        }
        binding!!.outerRefreshLayout.setOnRefreshListener(NoticeHistoryRefreshListener(this))
        // Restored after the adapter is attached, so the saved scroll position has items to apply
        // to.
        savedInstanceState?.getParcelable<Parcelable>("LAYOUT_MANAGER_STATE")?.let {
            binding!!.recyclerView.layoutManager?.onRestoreInstanceState(it)
        }

        mainActivity.fab.hide()

        return binding!!.refreshLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every coroutine started from the menu refresh, which stops refreshes that are
        // still running.
        cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_refresh -> {
                // Clears what the list shows first, then starts the reload in the fragment's main
                // scope.
                launch {
                    noticeHistoryListAdapter.notifyDataSetChanged()
                    noticeHistory.refresh()
                }
                return true
            }
        }
        // Returns false for any other item, so it is handled elsewhere.
        return false
    }

    override fun onResume() {
        super.onResume()
        mainActivity.analytics?.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(FirebaseAnalytics.Param.SCREEN_NAME to this::class.java.simpleName,
                FirebaseAnalytics.Param.SCREEN_CLASS to this::class.java.simpleName
            )
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("NOTICE_ID", noticeId)
        // Nothing is saved for the list when no view exists.
        binding?.recyclerView?.layoutManager?.onSaveInstanceState()?.let {
            outState.putParcelable("LAYOUT_MANAGER_STATE", it)
        }
    }

}
