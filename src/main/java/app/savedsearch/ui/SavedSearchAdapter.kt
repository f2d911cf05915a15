/*
 * Shows saved search queries in a RecyclerView, reading each row from the data source by position
 * and starting a background refresh whenever no queries are loaded yet. Each query's timestamp
 * serves as both the row's stable id and its selection key, so the adapter's highlight check and
 * the holder's selection details agree. The selection tracker is assigned through the public
 * property after construction. Holders receive whatever value it has at the moment they are
 * created.
 */
package app.savedsearch.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import app.telnofen.R
import app.telnofen.client.SavedSearchQueryDataSource
import app.telnofen.client.SavedSearchQueryDataSourceRefresh
import app.telnofen.main.binding.CardInfoBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.launch

class SavedSearchAdapter(private val dataSource: SavedSearchQueryDataSource) : RecyclerView.Adapter<SavedSearchViewHolder>() {

    init {
        // Stable ids let RecyclerView keep track of a row across data changes; the ids come from
        // getItemId below.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        try {
            // Queries are loaded asynchronously on first access
            if (dataSource.queries == null) {
                // The launch returns at once, so this call still returns 0. Every call made while
                // queries is still null starts another refresh.
                dataSource.launch {
                    SavedSearchQueryDataSourceRefresh(dataSource).refresh()
                }
            }
            return dataSource.queries?.size ?: 0
        } catch (e : Exception) {
            // Any failure is logged and reported, and the list then shows as empty instead of
            // crashing.
            FirebaseCrashlytics.getInstance().log("SavedSearchQueryDataSource.count Error: $e")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return 0
    }

    /**
     * A position with no query maps to id 0.
     */
    override fun getItemId(position: Int): Long = dataSource.getQueryAt(position)?.timestamp ?: 0L

    override fun onBindViewHolder(holder: SavedSearchViewHolder, position: Int) {
        // If no query exists at this position, the holder keeps whatever it showed before.
        val query = dataSource.getQueryAt(position) ?: return
        holder.queryId = query.timestamp
        holder.searchQuery = query.toSearchQuery()
        holder.titleView.text = query.name
        holder.descriptionView.setText(R.string.saved_profile)

        val parent = holder.titleView.parent
        if(parent is ConstraintLayout)
            // Recycled holders can carry an earlier row's highlight, so the else branch resets it
            // to transparent.
            if (selectionTracker != null && selectionTracker!!.isSelected(query.timestamp))
                parent.setBackgroundColor(Color.rgb(176, 196, 222))
            else
                parent.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SavedSearchViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val bind = CardInfoBinding.inflate(
                inflater,
                parent,
                false
            )
        // A tracker assigned after this holder is created does not reach it.
        return SavedSearchViewHolder(bind, selectionTracker)
    }

    var selectionTracker: SelectionTracker<Long>? = null
}
