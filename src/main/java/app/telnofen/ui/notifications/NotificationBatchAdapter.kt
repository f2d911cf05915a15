package app.telnofen.ui.notifications

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.notice.sort.SortOrder
import app.telnofen.R
import app.telnofen.async.TextFormatUtils
import app.telnofen.client.BatchCountCoroutine
import app.telnofen.client.NotificationBatchDataSource
import app.telnofen.main.binding.ThreeLabelBinding
import app.telnofen.model.api.NoticeSorting
import app.telnofen.model.api.NoticeStatus
import app.telnofen.model.api.SearchQuery
import kotlinx.coroutines.launch

/**
 * The notification batches: a row per loaded batch with its date and its new and updated counts.
 * Tapping a row opens the batch's notices, with the query MainActivity.handleIntent builds for a
 * batch.
 */
class NotificationBatchAdapter(private val dataSource: NotificationBatchDataSource) :
    RecyclerView.Adapter<NotificationBatchAdapter.BatchViewHolder>() {

    override fun getItemCount(): Int {
        // The first page loads in the background; the list has no rows until it arrives.
        if (dataSource.batches == null) dataSource.launch { BatchCountCoroutine(dataSource)() }
        return dataSource.batches?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchViewHolder =
        BatchViewHolder(ThreeLabelBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BatchViewHolder, position: Int) {
        val batch = dataSource.getItem(position) ?: return
        val context = holder.binding.root.context
        holder.binding.labelOne.text = TextFormatUtils.formatDateTime(batch.notified)
        holder.binding.labelTwo.text = context.getString(R.string.notification_batch_new, batch.new)
        holder.binding.labelThree.text = context.getString(R.string.notification_batch_updated, batch.updated)
        holder.binding.root.setOnClickListener { view ->
            val pref = PreferenceManager.getDefaultSharedPreferences(view.context)
            val args = SearchQuery(
                count = if (pref.getBoolean("download_all_notices", false)) 0 else 20,
                direction = SortOrder.ASC,
                favourites = false,
                noticeStatus = NoticeStatus.ALL,
                region = null,
                notificationBatchId = batch.id,
                offset = 0,
                orderBy = NoticeSorting.CLOSING,
                noticeType = null,
                summaryOnly = !pref.getBoolean("download_full_notices", false),
                text = null
            )
            Navigation.findNavController(view).navigate(R.id.noticesFragment, bundleOf("SEARCH_QUERY" to args))
        }
    }

    class BatchViewHolder(val binding: ThreeLabelBinding) : RecyclerView.ViewHolder(binding.root)
}
