package app.search.adapter

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.telnofen.model.api.SearchQuery
import app.telnofen.model.api.SearchStatistics

class SearchPagerAdapter(
    fa: FragmentActivity,
    val query: SearchQuery?,
    val statistics: SearchStatistics?
) : FragmentStateAdapter(fa) {
    /**
     * Always three pages. The query and statistics may be null.
     */
    override fun getItemCount(): Int = 3
}
