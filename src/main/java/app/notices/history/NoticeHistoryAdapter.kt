/*
 * Shows notice histories from the data source in a RecyclerView, one row per history. While
 * histories are null, getItemCount starts a background refresh and reports zero rows. Item ids and
 * the holder's historyId both come from each history's timestamp.
 */
package app.notices.history

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.telnofen.client.NoticeHistoryDataSource
import app.telnofen.client.refreshHistories
import app.telnofen.main.binding.DetailBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.launch
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

class NoticeHistoryAdapter(val dataSource: NoticeHistoryDataSource) :
    RecyclerView.Adapter<NoticeHistoryViewHolder>() {

    init {
        // Ids come from getItemId, so each history's timestamp serves as its stable id.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoticeHistoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = DetailBinding.inflate(inflater, parent, false)
        return NoticeHistoryViewHolder(binding)
    }

    override fun getItemCount(): Int =
        try {
            // Histories are not loaded yet: load them in the background.
            if (dataSource.histories == null) {
                dataSource.launch {
                    dataSource.refreshHistories()
                }
            }
            // Returns zero until the launched refresh fills histories.
            dataSource.histories?.size ?: 0
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("NoticeHistoryDataSource.count Error: $e")
            FirebaseCrashlytics.getInstance().recordException(e)
            // Any failure is logged to Crashlytics, and the list then shows as empty.
            0
        }

    override fun getItemId(index: Int): Long {
        val history = dataSource.getHistoryAt(index)
        // A null history gets id 0.
        return history?.timestamp ?: 0
    }

    override fun onBindViewHolder(holder: NoticeHistoryViewHolder, index: Int) {
        val history = dataSource.getHistoryAt(index)
        history?.let {
            holder.historyId = it.timestamp
            // The creation instant is shown in the device's zone, in the locale's short date-time
            // style.
            val timestamp = it.created.atZoneSameInstant(ZoneId.systemDefault())
            holder.timestamp.text = timestamp.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT))
            holder.description.text = it.description
        }
    }
}
