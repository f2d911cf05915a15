/*
 * Shows search statistics in a tabbed pager, either for a stored query id or for a query object
 * passed in. onCreateView reads the query and id from saved state or arguments. It then either
 * restores saved statistics or fetches them through NoticeDataSource, blocking the main thread
 * until the fetch finishes. onViewCreated hands the query and statistics to SearchPagerAdapter and
 * links the tabs to the pager pages. onSaveInstanceState writes the same three keys back, so a
 * recreated fragment skips the fetch.
 */
package app.telnofen.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.telnofen.MainActivity
import app.telnofen.R
import app.telnofen.main.binding.TabsBinding
import app.telnofen.client.NoticeDataSource
import app.telnofen.model.api.SearchQuery
import app.telnofen.model.api.SearchStatistics
import app.search.adapter.SearchPagerAdapter
import app.telnofen.ui.listeners.AnalyticsFragmentCallback
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class AnalyticsFragment : Fragment() {

  companion object {

    /**
     * Zero means no stored query id was given, so statistics are fetched for the query object
     * instead.
     */
    const val defaultQueryId = 0
  }

  private lateinit var mainActivity: MainActivity
  var binding: TabsBinding? = null
  private lateinit var notices: NoticeDataSource
  private var searchQueryId = 0L
  private var searchQuery: SearchQuery? = null
  private var searchStatistics: SearchStatistics? = null

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    val view = inflater.inflate(R.layout.fragment_analytics, container, false)
    binding = TabsBinding.bind(view)
    mainActivity = activity as MainActivity
    notices = NoticeDataSource(mainActivity.okHttpClient, mainActivity.noticeCache)
    searchQuery = (savedInstanceState ?: arguments)?.getParcelable("SEARCH_QUERY")
    // Saved state wins over arguments. When a bundle lacks the key, getLong yields 0, which equals
    // defaultQueryId.
    searchQueryId =
        savedInstanceState?.getLong("SEARCH_QUERY_ID") ?: arguments?.getLong("SEARCH_QUERY_ID")
        ?: defaultQueryId.toLong()
    if (savedInstanceState != null) {
      searchStatistics = savedInstanceState.getParcelable("SEARCH_STATISTICS")
    } else {
      // Loads the statistics synchronously before the view is returned
      runBlocking {
        val job = launch {
          searchStatistics = with(notices) {
            searchQueryId.let {
              // With the default id, a query object must have been supplied, or the !! throws.
              if (it == defaultQueryId.toLong()) {
                statistics(this@AnalyticsFragment.searchQuery!!)
              } else {
                statistics(it)
              }
            }
          }
        }
        job.join()
      }
    }
    val actionBar = mainActivity.supportActionBar
    actionBar?.setTitle(R.string.analytics)
    mainActivity.fab.hide()
    return binding!!.root
  }

  override fun onDestroyView() {
    // Cleared so the fragment does not hold the destroyed views. The binding!! uses elsewhere rely
    // on a view existing at that point.
    binding = null
    super.onDestroyView()
  }

  override fun onResume() {
    mainActivity.analytics?.apply {
      val fragment = AnalyticsFragment::class.java.simpleName
      logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundleOf(
          FirebaseAnalytics.Param.SCREEN_NAME to fragment,
          FirebaseAnalytics.Param.SCREEN_CLASS to fragment
      ))
    }
    super.onResume()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // Same keys that onCreateView reads, so a restore takes the saved-statistics branch.
    outState.putParcelable("SEARCH_QUERY", searchQuery)
    outState.putLong("SEARCH_QUERY_ID", searchQueryId)
    outState.putParcelable("SEARCH_STATISTICS", searchStatistics)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val adapter = SearchPagerAdapter(mainActivity, searchQuery, searchStatistics)
    with (binding!!) {
      viewPager.adapter = adapter
      TabLayoutMediator(tabLayout, viewPager, AnalyticsFragmentCallback(this@AnalyticsFragment))
          .attach()
      with (tabLayout) {
        // Moves the tab indicator to the page the pager currently shows.
        setScrollPosition(viewPager.currentItem, 0.0f, true, true)
      }
    }
  }
}
