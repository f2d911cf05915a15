package app.notices.history

import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import app.search.view.ItemDetailsHolder
import app.telnofen.main.binding.DetailBinding

/**
 * onBindViewHolder sets the item state in this object, and getItemDetails reads it. The item
 * state must be set before action mode starts.
 */
class NoticeHistoryViewHolder(val binding: DetailBinding) : RecyclerView.ViewHolder(binding.root), ItemDetailsHolder {

    val description = binding.valueText

    val timestamp = binding.labelText

    /**
     * Stays 0 until onBindViewHolder sets it, and 0 is also the id given to a missing history.
     */
    var historyId: Long = 0

    // NOTE: Do not call this method before setting the item state.
    override fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long> = object : ItemDetailsLookup.ItemDetails<Long>() {
        override fun getPosition(): Int = this@NoticeHistoryViewHolder.adapterPosition

        // Same timestamp value as the adapter's stable id for this row.
        override fun getSelectionKey(): Long = this@NoticeHistoryViewHolder.historyId
    }
}
