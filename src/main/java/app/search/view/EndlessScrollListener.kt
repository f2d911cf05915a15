package app.search.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessScrollListener(val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

        val lastVisibleItem: Int = layoutManager.findLastVisibleItemPosition()
        val totalItemCount = recyclerView.adapter?.itemCount ?: 0

        // Check if we need to load more items based on the scroll position and visible items
        if (lastVisibleItem + recyclerView.childCount + VISIBLE_THRESHOLD >= totalItemCount) {
            // Fires on every scroll event inside the threshold, even with no adapter, so
            // onLoadMore must tolerate repeated calls.
            onLoadMore()
        }
    }

    abstract fun onLoadMore()

    companion object {
        private const val VISIBLE_THRESHOLD = 5
    }
}
