package app.notices.history

import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView
import app.search.view.ItemDetailsHolder
import app.telnofen.databinding.NoticeHistoryRowItemBinding

/**
 * Context: onBindViewHolder will set the item state in this object.
 * Context: getItemDetails will read this state.
 * Context: Please set child item context before activating action mode
 */
class NoticeHistoryViewHolder(val binding: NoticeHistoryRowItemBinding) : RecyclerView.ViewHolder(binding.root), ItemDetailsHolder {

    val description = binding.noticeHistoryRowItemDescription

    val timestamp = binding.noticeHistoryRowItemTitle

    /**
     * Stays 0 until onBindViewHolder sets it, and 0 is also the id given to a missing history.
     */
    var historyId: Long = 0

    // NOTE: Do not call this method before setting the item state.
    override fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long> = object : ItemDetailsLookup.ItemDetails<Long>() {
        override fun getPosition(): Int = this@NoticeHistoryViewHolder.i()

        // Same timestamp value as the adapter's stable id for this row.
        override fun getSelectionKey(): Long = this@NoticeHistoryViewHolder.historyId
    }
}
