/*
 * One row of the saved-search list: the adapter fills in the query's id and search parameters, the
 * row reports them to the selection library, and a click opens the notices screen with that query.
 * queryId is the selection key, so it must hold the same timestamp the adapter uses as the stable
 * id.
 */
package app.savedsearch.ui

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import app.telnofen.R
import app.telnofen.main.binding.CardInfoBinding
import app.telnofen.model.api.SearchQuery
import app.search.view.ItemDetailsHolder

class SavedSearchViewHolder(private val binding : CardInfoBinding, private val selectionTracker: SelectionTracker<Long>?) : RecyclerView.ViewHolder(binding.root), View.OnClickListener, ItemDetailsHolder {

    val titleView: AppCompatTextView = binding.labelText
    val descriptionView: AppCompatTextView = binding.valueText

    var queryId: Long = 0
    var searchQuery: SearchQuery? = null

    init {
        itemView.setOnClickListener(this)
    }

    override fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long> =
        object : ItemDetailsLookup.ItemDetails<Long>() {
            // adapterPosition is RecyclerView.NO_POSITION (-1) while the row is not bound to a
            // valid adapter position.
            override fun getPosition(): Int = adapterPosition
            override fun getSelectionKey(): Long? = queryId
        }

    override fun onClick(v: View) {
        // Clicks only navigate when the row is not part of a selection
        if (selectionTracker == null || !selectionTracker.isSelected(queryId)) {
            val action = R.id.noticesFragment
            val query = searchQuery?.copy()
            // If no query was bound, the bundle carries null under this key.
            val argument =  bundleOf("SEARCH_QUERY" to query)
            // The nav controller is found from the row's view hierarchy, so the row must be inside
            // a navigation host.
            Navigation.findNavController(itemView).navigate(action, argument)
        }
    }
}
