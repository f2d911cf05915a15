/*
 * Lists NotificationBatchDataSource's batches, each row showing the notified time and the new and
 * updated counts formatted through string resources. getItemCount is what starts loading: while
 * batches is null, it launches BatchRefreshCoroutine in the data source's scope and reports zero
 * rows. A row tap needs the view's context to be MainActivity, which receives an intent carrying
 * the batch id.
 */
package app.telnofen.ui.notifications

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.telnofen.MainActivity
import app.telnofen.R
import app.telnofen.async.TextFormatUtils
import app.telnofen.client.BatchRefreshCoroutine
import app.telnofen.client.NotificationBatchDataSource
import app.telnofen.main.binding.ThreeLabelBinding
import kotlinx.coroutines.launch

/**
 * The notification batches: a row per loaded batch with its date and its new and updated counts.
 * Tapping a row opens the batch's notices, as MainActivity.handleIntent does for a batch.
 */
class NotificationBatchAdapter(private val dataSource: NotificationBatchDataSource) :
    RecyclerView.Adapter<NotificationBatchAdapter.BatchViewHolder>() {

    override fun getItemCount(): Int {
        // The first page loads in the background; the list has no rows until it arrives.
        if (dataSource.batches == null) dataSource.launch { BatchRefreshCoroutine(dataSource)() }
        return dataSource.batches?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchViewHolder =
        BatchViewHolder(ThreeLabelBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BatchViewHolder, position: Int) {
        // A position the data source has no batch for leaves the row's views as they were.
        val batch = dataSource.getItem(position) ?: return
        val context = holder.binding.root.context
        holder.binding.dateText.text = TextFormatUtils.formatDateTime(batch.notified)
        // batch.new and batch.updated fill the format arguments of their strings.
        holder.binding.newCountText.text = context.getString(R.string.notification_batch_new, batch.new)
        holder.binding.updatedCountText.text = context.getString(R.string.notification_batch_updated, batch.updated)
        holder.binding.root.setOnClickListener { view ->
            // Opens the batch as a notification for it does.
            (view.context as MainActivity).handleIntent(Intent().putExtra("NOTIFICATION_BATCH_ID", batch.id))
        }
    }

    /**
     * Holds the row binding; all the filling happens in onBindViewHolder.
     */
    class BatchViewHolder(val binding: ThreeLabelBinding) : RecyclerView.ViewHolder(binding.root)
}
