/*
 * Binds a NoticeDataSource to RecyclerView rows. Positions index into the data source, and each
 * row's stable id and selection key are the notice id. A tap navigates to the details destination
 * with the tapped id, every loaded id in list order, and the search query. selectionTracker is
 * assigned from outside after construction; while it is null, no row is highlighted.
 */
package app.telnofen.ui.notices

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView
import app.search.view.ItemDetailsHolder
import app.telnofen.R
import app.telnofen.async.TextFormatUtils
import app.telnofen.client.NoticeDataSource
import app.telnofen.main.binding.SummaryBinding

/**
 * The result list: a row per loaded notice with its title and closing date. Ids are the notices'
 * ids, which the selection keys on. Tapping a row opens its notice among the loaded ones.
 */
class NoticeListAdapter(private val notices: NoticeDataSource) :
    RecyclerView.Adapter<NoticeListAdapter.NoticeViewHolder>() {

    var selectionTracker: SelectionTracker<Long>? = null

    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = notices.count()

    /**
     * A position without a loaded notice gets NO_ID rather than a notice id.
     */
    override fun getItemId(position: Int): Long = notices[position]?.id ?: RecyclerView.NO_ID

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoticeViewHolder =
        NoticeViewHolder(SummaryBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: NoticeViewHolder, position: Int) {
        // Without a notice at this position, the holder keeps whatever it showed before, including
        // its noticeId.
        val notice = notices[position] ?: return
        holder.noticeId = notice.id
        holder.binding.titleText.text = notice.title
        holder.binding.valueText.text = TextFormatUtils.formatDateTime(notice.closing)
        val selected = selectionTracker?.isSelected(notice.id) ?: false
        holder.binding.root.setBackgroundColor(
            if (selected) ContextCompat.getColor(holder.binding.root.context, R.color.selected_row) else 0)
        holder.binding.root.setOnClickListener { view -> openNotice(view, notice.id) }
    }

    private fun openNotice(view: View, noticeId: Long) {
        // A missing notice becomes 0, which keeps the array the same length as the list so its
        // indexes line up with positions.
        val noticeIds = LongArray(notices.count()) { notices[it]?.id ?: 0L }
        Navigation.findNavController(view).navigate(R.id.noticeDetailsFragment, bundleOf(
            "NOTICE_ID" to noticeId, "NOTICE_IDS" to noticeIds, "SEARCH_QUERY" to notices.searchQuery))
    }

    class NoticeViewHolder(val binding: SummaryBinding) : RecyclerView.ViewHolder(binding.root), ItemDetailsHolder {
        var noticeId = 0L

        override fun getItemDetails() = object : ItemDetailsLookup.ItemDetails<Long>() {
            override fun getPosition() = bindingAdapterPosition
            override fun getSelectionKey() = noticeId
        }
    }
}
