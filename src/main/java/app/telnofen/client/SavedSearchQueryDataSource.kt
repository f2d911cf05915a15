/*
 * Loads, caches and deletes saved search queries through the inherited ApiClient, whose overrides
 * supply the endpoint, cache namespace and Moshi adapters. The cached list is filled lazily:
 * getQueryAt launches refresh on the main scope when nothing is cached and returns null until the
 * load lands. refresh clears the cache and wraps updateSavedSearchQueries in the start and finish
 * hooks, while the refreshing flag blocks overlapping loads. delete sends an HTTP DELETE on the IO
 * dispatcher and prunes matching cached items.
 */
package app.telnofen.client

import app.telnofen.model.SavedSearchQuery
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import kotlin.coroutines.CoroutineContext

class SavedSearchQueryDataSource(client: OkHttpClient) : ApiClient<SavedSearchQuery>(client, null), CoroutineScope {
    /**
     * Set only while get is awaited, so a refresh or update started during that suspension does
     * nothing.
     */
    var refreshing: Boolean = false
    var queries: MutableList<SavedSearchQuery>? = null
    val scope: CoroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val savedSearchQueryJsonAdapter = moshi.adapter(SavedSearchQuery::class.java)
    private val savedSearchQueryListJsonAdapter = moshi.adapter<List<SavedSearchQuery>>(Types.newParameterizedType(List::class.java, SavedSearchQuery::class.java))

    override fun baseUrl(): String {
        return "https://backend.example/api/v1/SavedSearchQueries"
    }

    override fun cacheNamespace(): String {
        return "SavedSearchQuery"
    }

    override fun entityAdapter(): JsonAdapter<SavedSearchQuery> {
        return savedSearchQueryJsonAdapter
    }

    override fun entityListAdapter(): JsonAdapter<List<SavedSearchQuery>> {
        return savedSearchQueryListJsonAdapter
    }

    fun getQueryAt(index: Int): SavedSearchQuery? {
        // Loads the list in the background on first access
        if (queries == null) launch { refresh() }
        // Elvis binds tighter than <, so a null list compares against 0; with three items, index 3
        // or -1 gives null.
        return if (index >= 0 && index < this.queries?.size ?: 0) this.queries?.get(index) else null
    }

    suspend fun refresh() {
        // If a load is running, neither hook fires and the cache stays.
        if (!refreshing) {
            onRefreshStarted()
            queries = null
            updateSavedSearchQueries()
            onRefreshFinished()
        }
    }

    suspend fun updateSavedSearchQueries() {
        if (!refreshing) {
            refreshing = true
            // A null result leaves queries null, so the next getQueryAt loads again.
            queries = get(LongArray(0))?.toMutableList()
            refreshing = false
        }
    }

    suspend fun delete(timestamp: Long): Boolean {
        var deleted = false

        fun url() = "https://backend.example/api/v1/SavedSearchQueries/$timestamp"
        val request = Request.Builder()
                .url(url())
                .delete()
                .build()

        try {
            deleted = withContext(Dispatchers.IO) {
                FirebasePerfOkHttpClient.execute(client.newCall(request)).use {
                    // A failed status reaches the catch below, so delete returns false.
                    if (!it.isSuccessful) throw IOException("Unexpected code: $it")
                    val result = entityAdapter().fromJson(it.body!!.string())
                    if (result != null) {
                        // A cached item with this timestamp is dropped; with none, the delete still
                        // counts.
                        if (queries != null) queries!!.removeAll { it.timestamp == timestamp }
                    }
                    // True for any successful status, even when the body parses to null.
                    true
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("SavedSearchQueryDataSource.delete Error: $e")
            FirebaseCrashlytics.getInstance().setCustomKey("url", url())
            FirebaseCrashlytics.getInstance().recordException(e)
            deleted = false
        }

        return deleted
    }

    companion object {
        const val DEFAULT_OFFSET = 0
    }
}
