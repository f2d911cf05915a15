/*
 * Feeds a ViewPager2 three GraphFragment pages. Each page is built from its position and the same
 * query and statistics, either of which may be null.
 */
package app.search.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.telnofen.model.api.SearchQuery
import app.telnofen.model.api.SearchStatistics
import app.telnofen.ui.fragments.GraphFragment

class SearchPagerAdapter(
    fa: FragmentActivity,
    val query: SearchQuery?,
    val statistics: SearchStatistics?
) : FragmentStateAdapter(fa) {
    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment = GraphFragment(position, query, statistics)
}
