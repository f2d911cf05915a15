/*
 * Shows the saved search profiles as a single-select list with pull-to-refresh, plus menu actions
 * to delete the selected profile or reload the list. onCreateView builds the binding, the data
 * source, the adapter and a fresh MainScope. The data source's refresh callbacks drive the spinner
 * and redraw the list. Selection and scroll position are written in onSaveInstanceState and read
 * back in onCreateView. Delete and refresh run as coroutines on the per-view scope, which
 * onDestroyView cancels.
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
import androidx.recyclerview.selection.MutableSelection
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.selection.SelectionPredicates
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.telnofen.MainActivity
import app.telnofen.R

import app.telnofen.client.SavedSearchQueryDataSource
import app.telnofen.main.binding.ProfileListBinding
import app.telnofen.ui.listeners.ProfilesEmptyClickListener
import app.telnofen.ui.listeners.NoticeHistoryNoOpClickListener
import app.telnofen.ui.listeners.NoOpClickListener
import app.telnofen.ui.listeners.ProfilesHelpRunnable
import app.telnofen.ui.listeners.ProfilesRefreshListener
import app.savedsearch.ui.SavedSearchAdapter
import app.search.view.RecyclerItemDetailsLookup
import app.search.view.RecyclerKeyProvider

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/**
 * Acts as a CoroutineScope by delegating to coroutineScope, so every launch here needs
 * onCreateView to have run first.
 */
class ProfilesFragment : Fragment(), CoroutineScope {
    companion object {
        const val DEFAULT_POSITION = 0
    }
    /**
     * Null until onCreateView assigns it. The refresh callbacks reach it through safe calls, while
     * onCreateView uses !! right after assigning it.
     */
    @JvmField var binding: ProfileListBinding? = null
    lateinit var mainActivity: MainActivity
    lateinit var profileListAdapter: SavedSearchAdapter

    /**
     * Rebuilt on each onCreateView from the activity's OkHttp client, and shared by the adapter,
     * the refresh callbacks and both menu actions.
     */
    lateinit var dataSource: SavedSearchQueryDataSource
    /**
     * Keys are Long to match the long storage strategy used when the tracker is built.
     */
    private lateinit var tracker: SelectionTracker<Long>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) =
        inflater.inflate(R.menu.menu_profiles, menu)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: SwipeRefreshLayout = inflater.inflate(R.layout.fragment_profiles, container, false) as SwipeRefreshLayout
        // The inflated root is itself the SwipeRefreshLayout. The list inside it must exist, or
        // inflation stops here with the resource name in the message.
        val recyclerView: RecyclerView = view.findViewById(R.id.profile_list) ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.profile_list)}")
        // The same root view fills both the root and the outer refresh layout slots of the
        // binding.
        binding = ProfileListBinding(view, recyclerView, view)

        // The cast throws ClassCastException if any other activity hosts this fragment.
        mainActivity = activity as MainActivity

        dataSource = SavedSearchQueryDataSource(mainActivity.okHttpClient)
        coroutineScope = MainScope()

        mainActivity.supportActionBar?.setTitle(R.string.profiles)

        val linearLayoutManager = LinearLayoutManager(activity)
        binding!!.recyclerView.layoutManager = linearLayoutManager

        profileListAdapter = SavedSearchAdapter(dataSource)
        binding!!.recyclerView.adapter = profileListAdapter

        // The callbacks use safe calls on binding, so they do nothing to the views while binding
        // is null.
        dataSource.setOnRefreshStarted {
            binding?.outerRefreshLayout?.isRefreshing = true
        }
        dataSource.setOnRefreshFinished {
            profileListAdapter.notifyDataSetChanged()
            binding?.outerRefreshLayout?.isRefreshing = false
            // Posting defers the help until the list has laid out the loaded profiles.
            mainActivity.toolbar.post(ProfilesHelpRunnable(this))
        }

        // this expects selectionType to be long
        tracker = SelectionTracker.Builder(
            "selectedProfile",
            binding!!.recyclerView,
            RecyclerKeyProvider(binding!!.recyclerView),
            RecyclerItemDetailsLookup(binding!!.recyclerView),
            StorageStrategy.createLongStorage()
        ).withSelectionPredicate(
            SelectionPredicates.createSelectSingleAnything()
        ).build()

        // set selectionTracker on the adapter
        profileListAdapter.selectionTracker = tracker

        // The tracker is only restored after it has been built and handed to the adapter. Its
        // state is found in the bundle by the "selectedProfile" id.
        if (savedInstanceState != null) {
            tracker.onRestoreInstanceState(savedInstanceState)
        }

        // A swipe gesture is handled by ProfilesRefreshListener, which is given this fragment.
        binding!!.outerRefreshLayout.setOnRefreshListener(
            ProfilesRefreshListener(
                this
            )
        )

        // restore the list's scroll position
        savedInstanceState?.let { b ->
            b.getParcelable<Parcelable>("LAYOUT_MANAGER_STATE")?.let { state ->
                binding!!.recyclerView.layoutManager?.onRestoreInstanceState(state)
            }
        }

        mainActivity.fab.show()

        return binding!!.root
    }

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * One scope per view, made in onCreateView; it is cancelled in onDestroyView so pending delete
     * or refresh work stops with the view it updates.
     */
    private lateinit var coroutineScope: CoroutineScope

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops a pending delete or refresh before its callbacks or snackbars can touch
        // a view that no longer exists.
        coroutineScope.cancel()
    }

    /**
     * Returns true for the two handled items and false for anything else.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.action_delete_profile -> {
            val selection = MutableSelection<Long>()
            // Copying into a MutableSelection reads the current keys without changing the tracker.
            tracker.copySelection(selection)
            // With nothing selected, only a snackbar is shown and no coroutine starts.
            if (selection.isEmpty) {
                Snackbar.make(requireView(), R.string.profile_no_selection, Snackbar.LENGTH_LONG)
                    .apply {
                        setAction(R.string.ok, ProfilesEmptyClickListener.instance)
                        show()
                    }
            } else {
                // The single-select predicate allows at most one key, so first() is the only
                // selected profile.
                val id = selection.first()
                launch {
                    // The boolean returned by delete picks which snackbar appears.
                    val deleted = dataSource.delete(id)
                    if (deleted) {
                        // The selection is cleared before the redraw, so the deleted row's key is
                        // not kept as selected.
                        tracker.clearSelection()
                        profileListAdapter.notifyDataSetChanged()
                        Snackbar.make(requireView(), R.string.profile_deleted, Snackbar.LENGTH_LONG)
                            .apply {
                                setAction(
                                    R.string.ok,
                                    NoOpClickListener.instance
                                )
                                show()
                            }
                    } else {
                        Snackbar.make(
                            requireView(),
                            R.string.profile_not_deleted,
                            Snackbar.LENGTH_LONG
                        )
                            .apply {
                                setAction(
                                    R.string.ok,
                                    NoticeHistoryNoOpClickListener.INSTANCE
                                )
                                show()
                            }
                    }
                }
            }
            true
        }
        R.id.action_refresh -> {
            // The spinner turns on and off through the data source's refresh callbacks, not here.
            launch {
                dataSource.refresh()
            }
            true
        }
        else -> false
    }

    override fun onResume() {
        // analytics may be null, in which case no screen_view event is logged. Both parameters use
        // the class's simple name.
        mainActivity.analytics?.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(
                FirebaseAnalytics.Param.SCREEN_NAME to ProfilesFragment::class.java.simpleName,
                FirebaseAnalytics.Param.SCREEN_CLASS to ProfilesFragment::class.java.simpleName
            )
        )
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // onSaveInstanceState can run when onCreateView never built the tracker, and reading an
        // unset lateinit would throw.
        if (this::tracker.isInitialized) {
            tracker.onSaveInstanceState(outState)
        }

        // save the list's scroll position
        binding?.recyclerView?.layoutManager?.apply {
            // If the layout manager returns null, no key is written, and onCreateView then skips
            // the scroll restore.
            this.onSaveInstanceState()?.let { b ->
                outState.putParcelable("LAYOUT_MANAGER_STATE", b)
            }
        }
    }
}
