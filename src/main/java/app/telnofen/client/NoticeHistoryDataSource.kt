/*
 * Fetches the history list for one notice over HTTP and keeps it in memory for reads by index.
 * getHistoryAt starts refresh on the main scope while nothing is cached, refresh clears the list
 * and calls updateNoticeHistory, and that fetches through getForNotice on the IO dispatcher. The
 * shared updating flag makes overlapping refresh or update calls return at once.
 */
package app.telnofen.client

import app.telnofen.model.NoticeHistory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class NoticeHistoryDataSource(client: OkHttpClient) :
    ApiClient<NoticeHistory>(client, null), CoroutineScope {

    var histories: List<NoticeHistory>? = null
    var updating: Boolean = false
    /**
     * Set this before the first read, because the fetch uses it when it starts.
     */
    var noticeId: Long = 0

    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    override fun baseUrl() = "https://api.example/api/v1/notices/history"
    override fun cacheNamespace() = "NoticeHistory"

    private val noticeHistoryJsonAdapter = moshi.adapter(NoticeHistory::class.java)
    override fun entityAdapter(): JsonAdapter<NoticeHistory> = noticeHistoryJsonAdapter

    private val noticeHistoryListJsonAdapter =
        moshi.adapter<List<NoticeHistory>>(Types.newParameterizedType(List::class.java, NoticeHistory::class.java))
    override fun entityListAdapter(): JsonAdapter<List<NoticeHistory>> = noticeHistoryListJsonAdapter


    fun getHistoryAt(index: Int): NoticeHistory? {
        // Nothing loaded yet: start loading in the background.
        if (histories == null) {
            launch {
                refresh()
            }
        }

        // An index outside the loaded list, or any index before loading, gives null: with two
        // entries, index 2 fails this range check.
        return if (index in 0 until (histories?.size ?: 0))
            histories?.getOrNull(index)
        else
            null
    }

    suspend fun refresh() {
        if (updating) {
            return
        }

        onRefreshStarted()

        // Clearing first makes getHistoryAt return null during the fetch rather than the old
        // entries.
        histories = null
        updateNoticeHistory()

        onRefreshFinished()

    }

    suspend fun updateNoticeHistory() {
        if (updating)
            return
        updating = true

        histories = getForNotice(noticeId)

        // This line is reached after a failed request too, because getForNotice catches every
        // Exception and returns null.
        updating = false
    }

    suspend fun getForNotice(id: Long): List<NoticeHistory>? {
        val url = "https://api.example/api/v1/notices/history/$id"

        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        return try {
            withContext(Dispatchers.IO) {
                // A status outside 2xx is thrown here, so the catch below handles it the same way
                // as a network failure.
                FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code: $response")
                    noticeHistoryListJsonAdapter.fromJson(response.body!!.source())
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("NoticeHistoryDataSource.getForNotice Error: $e")
            FirebaseCrashlytics.getInstance().setCustomKey("url", url)
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    companion object {
        private const val ZERO = 0
    }
}
