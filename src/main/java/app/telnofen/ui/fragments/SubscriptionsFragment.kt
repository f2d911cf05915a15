/*
 * Shows the hosting activity's subscription list in a pull-to-refresh RecyclerView and ties that
 * list's refresh callbacks to the spinner. onCreateView builds the binding, caches the hosting
 * MainActivity and attaches an adapter over mainActivity.subscriptions. A refresh starts from the
 * swipe listener or from the refresh menu item, which launches subscriptions.refresh() in this
 * fragment's scope. The binding lives only from onCreateView to onDestroyView, while the scope
 * lives until onDestroy, and scroll position survives recreation under "LAYOUT_MANAGER_STATE".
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
import app.telnofen.main.binding.RefreshListBinding
import app.subscription.ui.SubscriptionAdapter
import app.telnofen.ui.listeners.SubscriptionsRefreshListener

import com.google.firebase.analytics.FirebaseAnalytics

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SubscriptionsFragment : Fragment(), CoroutineScope {
    /**
     * Coroutines here run on the main dispatcher and are cancelled in onDestroy, not when only the
     * view is destroyed.
     */
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_subscriptions, menu)
    }

    override fun onResume() {
        super.onResume()
        val screenName = SubscriptionsFragment::class.java.simpleName
        // mainActivity is assigned in onCreateView, which runs before onResume. If analytics is
        // null, no event is logged, and both screen name and class are "SubscriptionsFragment".
        mainActivity.analytics?.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW, bundleOf(
                FirebaseAnalytics.Param.SCREEN_NAME to screenName,
                FirebaseAnalytics.Param.SCREEN_CLASS to screenName
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.fragment_subscriptions, container, false)
        val recyclerView: RecyclerView? = layout.findViewById(R.id.subscription_list)
        // Fails at once and names the missing resource instead of failing later on a null list.
        if (recyclerView == null) {
            throw NullPointerException(
                "Missing required view with ID: "
                    .plus(layout.resources.getResourceName(R.id.subscription_list))
            )
        }
        // The inflated root is itself the SwipeRefreshLayout, so it fills both the root and
        // outerRefreshLayout slots; any other root type makes this cast throw.
        val outerRefreshLayout: SwipeRefreshLayout = layout as SwipeRefreshLayout
        binding = RefreshListBinding(outerRefreshLayout, recyclerView, outerRefreshLayout)

        mainActivity = activity as MainActivity

        // set title as suitable
        val fromNotification = arguments?.getBoolean("SUBSCRIBE") ?: false

        // A true "SUBSCRIBE" argument selects the subscribe title. Missing arguments or a missing
        // key fall back to false and the subscriptions title.
        if (fromNotification) {
            mainActivity.supportActionBar?.setTitle(R.string.subscribe)
        } else {
            mainActivity.supportActionBar?.setTitle(R.string.subscriptions)
        }

        val layoutManager = LinearLayoutManager(activity)
        binding!!.recyclerView.layoutManager = layoutManager
        subscriptionListAdapter =
            SubscriptionAdapter(mainActivity, mainActivity.subscriptions)
        binding!!.recyclerView.adapter = subscriptionListAdapter

        // Both callbacks reach the spinner through binding?., so once onDestroyView clears the
        // binding they leave the view alone.
        mainActivity.subscriptions.setOnRefreshStarted {
            binding?.outerRefreshLayout?.isRefreshing = true
        }
        mainActivity.subscriptions.setOnRefreshFinished {
            subscriptionListAdapter.notifyDataSetChanged()
            mainActivity.updateLoginMenu()
            binding?.outerRefreshLayout?.isRefreshing = false
        }

        // The swipe gesture is handed to SubscriptionsRefreshListener along with this fragment.
        binding!!.outerRefreshLayout.setOnRefreshListener(
            SubscriptionsRefreshListener(
                this
            )
        )

        // Restore saved list state
        savedInstanceState?.getParcelable<Parcelable>("LAYOUT_MANAGER_STATE")?.let { savedState ->
            binding!!.recyclerView.layoutManager?.onRestoreInstanceState(savedState)
        }
        mainActivity.fab.show()
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // If the view is already gone, binding is null and no list state is saved.
        binding?.recyclerView?.layoutManager?.onSaveInstanceState()?.let {
            outState.putParcelable("LAYOUT_MANAGER_STATE", it)
        }
    }

    override fun onDestroyView() {
        // Dropping the binding lets the destroyed view hierarchy be released; later callbacks see
        // null.
        binding = null
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_refresh -> {
                // Returns true at once while the refresh runs asynchronously; the onRefreshStarted
                // and onRefreshFinished callbacks drive the spinner.
                launch {
                    mainActivity.subscriptions.refresh()
                }
                true
            }
            else -> false
        }
    }

    private var binding: RefreshListBinding? = null
    private lateinit var subscriptionListAdapter: SubscriptionAdapter
    lateinit var mainActivity: MainActivity

    companion object {
        const val INITIAL_POSITION = 0
    }
}
