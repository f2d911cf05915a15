/*
 * Serves notification batch summaries page by page from a search endpoint, and posts notification
 * preference updates. Callers read items through getItem, which starts refresh or loadNextPage as
 * coroutines when the list is missing or the index runs past it. Both paths go through
 * updateNotificationBatches, which picks the next offset from the list size, calls search and
 * appends the results. It uses isLoading to drop overlapping loads. notificationBatchQuery must be
 * assigned before the first load, since refresh and the paging logic read it.
 */
package app.telnofen.client

import app.telnofen.model.NotificationBatchSummary
import app.telnofen.model.api.NotificationBatchQuery
import app.telnofen.model.api.NotificationPreferences
import app.telnofen.model.api.PaginatedResults
import com.google.firebase.crashlytics.FirebaseCrashlytics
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
import okhttp3.RequestBody.Companion.toRequestBody

class NotificationBatchDataSource(
  client: OkHttpClient
) : ApiClient<NotificationBatchSummary>(client, null), CoroutineScope {

  /**
   * MainScope runs launched loads on the main dispatcher, and the network calls switch to IO
   * inside search and updatePreferences.
   */
  private val scope = MainScope()
  override val coroutineContext: CoroutineContext
    get() = scope.coroutineContext

  /**
   * Stays null until the first load creates it, and getItem treats null as a reason to refresh.
   */
  var batches: MutableList<NotificationBatchSummary>? = null
  lateinit var notificationBatchQuery: NotificationBatchQuery
  var isLoading = false
  var endReached = false
  /**
   * Holds the total reported by the last successful search, which is compared with the list size
   * to decide whether another page exists.
   */
  var totalCount = 0

  override fun cacheNamespace(): String {
    return "NotificationBatch"
  }

  override fun baseUrl(): String {
    return "https://api.example/api/v1/notifications"
  }

  private val batchAdapter = moshi.adapter(NotificationBatchSummary::class.java)
  private val batchListAdapter = moshi.adapter<List<NotificationBatchSummary>>(
          Types.newParameterizedType(
              List::class.java,
              NotificationBatchSummary::class.java
          )
      )
  private val preferencesAdapter = moshi.adapter(NotificationPreferences::class.java)
  private val paginatedAdapter = moshi.adapter<PaginatedResults<NotificationBatchSummary>>(
          Types.newParameterizedType(
              PaginatedResults::class.java,
              NotificationBatchSummary::class.java
          )
      )
  private val queryAdapter = moshi.adapter(NotificationBatchQuery::class.java)

  override fun entityAdapter(): JsonAdapter<NotificationBatchSummary> {
    return batchAdapter
  }

  override fun entityListAdapter(): JsonAdapter<List<NotificationBatchSummary>> {
    return batchListAdapter
  }

  fun getItem(index: Int): NotificationBatchSummary? {

    // A missing list starts a refresh in the background, and this call still goes on to read the
    // list as it is now.
    batches ?: launch { refresh() }

    if (index < 0) return null

    // Past the end, this returns null at once while the next page arrives later, so callers must
    // ask again after the load.
    if (index >= (batches?.size ?: 0)) {
      // Past the loaded items: fetch the next page
      launch { loadNextPage() }
      return batches?.getOrNull(index)
    }
    return batches?.getOrNull(index)
  }

  suspend fun loadNextPage() {
    if (isLoading) return
    onPageLoadStarted()
    updateNotificationBatches()
    onPageLoaded()
  }

  /**
   * Clears loaded state in place and reloads from the first page. Calls made while a load is
   * running are dropped, not queued.
   */
  suspend fun refresh() {
    if (isLoading) return
    onRefreshStarted()
    batches?.clear()
    notificationBatchQuery.offset = INITIAL_PAGE
    endReached = false
    totalCount = 0
    updateNotificationBatches()
    onRefreshFinished()
  }

  private suspend fun updateNotificationBatches() {
    if (isLoading) return
    isLoading = true
    if (batches == null) {
      batches = mutableListOf()
    }
    when {
      // The offset follows the loaded count: with totalCount 45 and 20 items loaded, the query
      // asks from offset 20.
      totalCount > (batches!!.size) -> {
        // advance to next
        val query = notificationBatchQuery
        // This changes the shared query object, so the new offset carries over to later calls. It
        // follows what is loaded, so a failed page is asked for again, not skipped.
        query.offset = batches!!.size
      }
      (totalCount <= batches!!.size) -> if (batches!!.size > 0) {
        // Reached only when something is loaded and the total is covered, e.g. 20 of 20. An empty
        // list skips this and fetches at the current offset, which is how the first page loads
        // after refresh.
        endReached = true
        isLoading = false
        return
      }
    }

    val query = notificationBatchQuery
    val result = search(query)
    // A failed search leaves the list and totalCount as they were, so the next load tries the same
    // offset.
    if (result != null) {
      totalCount = result.total
      if (!result.initialResults.isNullOrEmpty()) {
        batches!!.addAll(result.initialResults!!)
      }
    }
    // Cleared on every way out, including failed searches, so later loads are not blocked.
    isLoading = false
  }

  private suspend fun search(query: NotificationBatchQuery): PaginatedResults<NotificationBatchSummary>? {
    val searchUrl = "${baseUrl()}/search"
    val queryJson = queryAdapter.toJson(query)
    val request =
        Request.Builder().url(searchUrl).post(queryJson.toRequestBody(JSON_MEDIA_TYPE)).build()

    try {
      // The blocking OkHttp call runs on the IO dispatcher, and use closes the response even when
      // parsing throws.
      return withContext(Dispatchers.IO) {
        client.newCall(request).execute().use { response ->
          if (!response.isSuccessful) throw IOException("Unexpected code: $response")

          paginatedAdapter.fromJson(response.body!!.source())
        }
      }
    } catch (e: Exception) {
      // Any failure, whether a non-success status, a network error or a parse error, is logged
      // with the URL and request JSON, then becomes a null result.
      FirebaseCrashlytics.getInstance().log("NotificationDataSource.search Error: $e")
      FirebaseCrashlytics.getInstance().setCustomKey("url", searchUrl)
      FirebaseCrashlytics.getInstance().setCustomKey("json", queryJson)
      FirebaseCrashlytics.getInstance().recordException(e)
    }
    return null
  }

  /**
   * Failures are logged and swallowed, so a caller that returns normally cannot tell whether the
   * server accepted the update.
   */
  suspend fun updatePreferences(preferences: NotificationPreferences) {
    val updateUrl = "${baseUrl()}/updatepreferences"
    val preferencesJson = preferencesAdapter.toJson(preferences)
    val request =
        Request.Builder().url(updateUrl).post(preferencesJson.toRequestBody(JSON_MEDIA_TYPE)).build()

    try {
      return withContext(Dispatchers.IO) {
        client.newCall(request).execute().use { response ->
          if (!response.isSuccessful) throw IOException("Unexpected code: $response")
        }
      }
    } catch (e: Exception) {
      FirebaseCrashlytics.getInstance().log("NotificationDataSource.updatePreferences Error: $e")
      FirebaseCrashlytics.getInstance().setCustomKey("url", updateUrl)
      FirebaseCrashlytics.getInstance().setCustomKey("json", preferencesJson)
      FirebaseCrashlytics.getInstance().recordException(e)
    }
  }

  companion object {
    /**
     * Offset of the first page, and refresh resets the query to it.
     */
    private const val INITIAL_PAGE = 0
  }
}
