/*
 * Loads notices from a remote search API into an in-memory list for list-style screens, and also
 * fetches single notices, id batches and search statistics and runs merge and unmerge calls, all
 * over OkHttp with Moshi decoding and Crashlytics logging. refresh clears paging state and the
 * cache, then updateNotices runs the first search; loadNextPage calls updateNotices again, which
 * either fetches the next ids from orderedIds or searches again at the loaded offset. notices,
 * orderedIds, _totalResults, isLoading and exhausted are shared by these loaders, and merge
 * records removed entries in _removedNotices for unmerge to put back. searchQuery must be assigned
 * before count, get(index), refresh or loadNextPage run, because they read it.
 */
package app.telnofen.client

import app.notice.sort.SortOrder
import app.telnofen.model.Notice
import app.telnofen.model.api.NoticeSorting
import app.telnofen.model.api.PaginatedResults
import app.telnofen.model.api.SearchQuery
import app.telnofen.model.api.SearchStatistics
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
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Delegates CoroutineScope to MainScope, so the launch calls in count and get(index) run on the
 * main dispatcher; each request method switches to Dispatchers.IO for the network call.
 */
class NoticeDataSource(client: OkHttpClient, cache: ExpiringCache<String, Notice>?) : CoroutineScope by MainScope(), ApiClient<Notice>(client, cache) {
    companion object {
        /**
         * Starting value for both the result total and the query offset, set by refresh before the
         * first search.
         */
        const val INITIAL_OFFSET = 0
    }

    private val entityAdapter = moshi.adapter(Notice::class.java)
    private val entityListAdapter = moshi.adapter<List<Notice>>(Types.newParameterizedType(List::class.java, Notice::class.java))
    /**
     * Decodes a search response: its id, total, initialResults and allIds, all read by
     * updateNotices.
     */
    private val _paginatedAdapter = moshi.adapter<PaginatedResults<Notice>>(Types.newParameterizedType(
        PaginatedResults::class.java, Notice::class.java))
    private val _searchQueryAdapter = moshi.adapter(SearchQuery::class.java)
    private val _searchStatisticsAdapter = moshi.adapter(SearchStatistics::class.java)
    /**
     * Keyed by notice id, holding the notice's position in orderedIds and the notice that merge
     * took out of the list. Entries are removed only by unmerge once they have been put back.
     */
    private val _removedNotices: MutableMap<Long, Pair<Int, Notice>> = mutableMapOf()

    /**
     * Set only by updateNotices once the loaded list has reached the total; refresh clears it.
     */
    var exhausted: Boolean = false
        private set
    private var _searchQueryId = 0L
    /**
     * Total matches from the last search, lowered by merge and raised by unmerge; updateNotices
     * compares it with the loaded size to decide whether more pages exist.
     */
    private var _totalResults = 0
    /**
     * Null means nothing is loaded; count and get(index) take null as the cue to launch refresh.
     */
    private var notices: MutableList<Notice>? = null
    /**
     * refresh and updateNotices read and write its offset, so it must be assigned before they run
     * or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var searchQuery: SearchQuery
    /**
     * Ids of the current result in server order: all of them when the search returns allIds,
     * otherwise only the first page's ids. updateNotices fetches the part past the loaded size by
     * id.
     */
    private val orderedIds = mutableListOf<Long>()

    private val baseUrl = "https://procurement.example/api/v1/Notices"

    override fun entityAdapter(): JsonAdapter<Notice> = entityAdapter
    override fun entityListAdapter(): JsonAdapter<List<Notice>> = entityListAdapter
    override fun cacheNamespace() = "Notice"
    override fun baseUrl() = baseUrl

    /**
     * Guard set and cleared by updateNotices; refresh and loadNextPage do nothing while it is
     * true.
     */
    var isLoading: Boolean = false

    /**
     * The id the API gave the last search, which statistics and downloads name.
     */
    val searchQueryId: Long
        get() = _searchQueryId

    /**
     * Drops the loaded notices, so the next count() or get() loads them again from the start.
     */
    fun reset() {
        notices = null
    }

    /**
     * Returns the number loaded so far, not the total. When nothing is loaded it launches refresh
     * and returns 0 without waiting for it.
     */
    fun count(): Int {
        try {
            if (notices == null) {
                launch { refresh() }
            }
            return notices?.count() ?: 0
        } catch (e: Exception) {
            // Any exception is logged and reported, and the count falls back to 0.
            FirebaseCrashlytics.getInstance().log("NoticeDataSource.count Error: $e")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return 0
    }

    /**
     * Returns the notice at the given position, or null if it is not loaded yet.
     * A request beyond the loaded notices triggers loading of the next page.
     *
     * @param index Position of the requested notice.
     * @return The notice at the given position or null if not loaded yet.
     */
    operator fun get(index: Int): Notice? {
        if (notices == null) {
            launch { refresh() }
        }
        if (index >= 0) {
            if (index < (notices?.size ?: 0)) {
                return notices?.getOrNull(index)
            }
            // Index at or past the loaded size: start loading the next page and return null for
            // now. For example, with 20 loaded, index 20 launches loadNextPage and returns null
            // until a later call finds the page.
            launch { loadNextPage() }
            return notices?.getOrNull(index)
        }
        return null
    }

    /**
     * Fetches one notice from the public endpoint on the IO dispatcher and stores it in the cache
     * under its entity key; the cache is not read first. A non-2xx status or any exception is
     * logged with the URL and yields null.
     */
    suspend fun get(id: String): Notice? {
        val url = "https://procurement.example/api/v1/public/notice/$id"
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        return try {
            withContext(Dispatchers.IO) {
                FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code: $response")
                    val entity = entityAdapter.fromJson(response.body!!.source())
                    entity?.let { cache?.put(cacheKeyForEntity(it), entity) }
                    entity
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("NoticeDataSource.get Error: $e")
            FirebaseCrashlytics.getInstance().setCustomKey("url", url)
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    /**
     * Returns cached notices only when every id is found; for example, 3 ids with 2 cache hits
     * still request all 3. An empty array skips the cache check and sends a request with no ids.
     * Failures are logged and yield null.
     */
    suspend fun get(ids: LongArray, summaryOnly: Boolean): List<Notice>? {
        if (ids.isNotEmpty()) {
            val cachedEntities = mutableListOf<Notice>().apply {
                ids.forEach {
                    cache?.get(cacheKeyForId(it))?.let { add(it) }
                }
            }
            // The cached list follows the order of ids.
            if (cachedEntities.size == ids.size) return cachedEntities
        }
        // For example, ids [5, 7] with summaryOnly false give "?summaryOnly=false&ids=5&ids=7".
        var url = baseUrl + "?summaryOnly=$summaryOnly"
        ids.forEach { url += "&ids=$it" }
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        return try {
            withContext(Dispatchers.IO) {
                FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code: $response")
                    val responseList = entityListAdapter.fromJson(response.body!!.source())
                    // Summary responses are kept out of the cache.
                    if (!summaryOnly) {
                        if (!responseList.isNullOrEmpty()) responseList!!.forEach { cache?.put(cacheKeyForEntity(it), it) }
                    }
                    responseList
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("NoticeDataSource.get Error: $e")
            FirebaseCrashlytics.getInstance().setCustomKey("url", url)
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    /**
     * The onPageLoadStarted and onPageLoaded hooks wrap the update. Calls made while a load runs are ignored.
     */
    suspend fun loadNextPage() {
        if (!isLoading) {
            onPageLoadStarted()
            updateNotices()
            onPageLoaded()
        }
    }

    suspend fun merge(ids: LongArray) {
        if (ids.isNotEmpty()) {
            var url = "$baseUrl/merge?"
            // For example, ids [3, 4] build "merge?ids=3&ids=4&" before the trim below.
            ids.forEach { id -> url += "ids=${id}&" }
            // Drop the trailing '&'
            url = url.dropLast(1)
            val request = Request.Builder()
                .url(url)
                .post("{}".toRequestBody(JSON_MEDIA_TYPE))
                .build()
            // The response is the surviving notice. Every other listed id that is loaded is taken
            // out of notices and orderedIds, its position saved in _removedNotices, and
            // _totalResults lowered by the number taken out. Ids not in the loaded list are left
            // alone, and failures are only logged.
            try {
                withContext(Dispatchers.IO) {
                    FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                        if (!response.isSuccessful) throw IOException("Unexpected code: $response")
                        val idsToReset = mutableListOf<Long>()
                        entityAdapter.fromJson(response.body!!.source())?.let { notice ->
                            ids.forEach { id ->
                                notices?.singleOrNull { it.id == id && it.id != notice.id }?.let { removedNotice ->
                                    val removedPosition = orderedIds.indexOf(id)
                                    _removedNotices[id] = removedPosition to removedNotice
                                    notices?.remove(removedNotice)
                                    idsToReset.add(id)
                                }
                            }

                            // The survivor's cached copy is dropped, so the next fetch loads it
                            // fresh.
                            cache?.remove(cacheKeyForEntity(notice))
                            _totalResults -= idsToReset.count()
                            if (idsToReset.isNotEmpty()) orderedIds.removeAll { idsToReset.contains(it) }
                        }
                    }
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log("NoticeDataSource.merge Error: $e")
                FirebaseCrashlytics.getInstance().setCustomKey("url", url)
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Restarts paging from offset 0 by clearing the total, the query id, the id order, the loaded
     * list and the whole cache, then loads the first page between the onRefreshStarted and
     * onRefreshFinished hooks. Skipped while a load runs.
     */
    suspend fun refresh() {
        if (!isLoading) {
            onRefreshStarted()
            exhausted = false
                _totalResults = INITIAL_OFFSET
                // Changes the shared searchQuery object, which the later pages also read.
                searchQuery.offset = INITIAL_OFFSET
                _searchQueryId = 0L
                orderedIds.clear()

                notices = null
                cache?.let {
                    synchronized(it) {
                        // Evict every cached notice
                        it.lru.trimToSize(-1)
                    }
                }

            updateNotices()
            onRefreshFinished()
        }
    }

    /**
     * Posts the query as JSON and returns the decoded page, caching its first notices unless the
     * query asks for summaries. Failures log the URL and the JSON body and yield null.
     */
    suspend fun search(query: SearchQuery): PaginatedResults<Notice>? {
        val url = "$baseUrl/search"
        val json = _searchQueryAdapter.toJson(query)
        val request = Request.Builder()
            .url(url)
            .post(json.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return try {
            withContext(Dispatchers.IO) {
                FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code: $response")
                    val paginatedResults = _paginatedAdapter.fromJson(response.body!!.source())
                    val responseNotices = paginatedResults?.initialResults
                    if (!responseNotices.isNullOrEmpty() && !query.summaryOnly) responseNotices.forEach { cache?.put(cacheKeyForEntity(it), it) }
                    paginatedResults
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("NoticeDataSource.search Error: $e")
            FirebaseCrashlytics.getInstance().setCustomKey("url", url)
            FirebaseCrashlytics.getInstance().setCustomKey("json", json)
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    /**
     * Fetches statistics for an earlier search by its id, such as searchQueryId; null on failure.
     */
    suspend fun statistics(id: Long): SearchStatistics? {
        val url = "$baseUrl/statistics/$id"
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        return try {
            withContext(Dispatchers.IO) {
                FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code: $response")
                    return@withContext _searchStatisticsAdapter.fromJson(response.body!!.source())
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("NoticeDataSource.GET statistics Error: $e")
            FirebaseCrashlytics.getInstance().setCustomKey("url", url)
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    /**
     * Same result as the id form, but built from a posted query instead of a stored search id.
     */
    suspend fun statistics(query: SearchQuery): SearchStatistics? {
        val url = "$baseUrl/statistics"
        val json = _searchQueryAdapter.toJson(query)
        val request = Request.Builder()
            .url(url)
            .post(json.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        return try {
            withContext(Dispatchers.IO) {
                FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code: $response")
                    val searchStatistics = _searchStatisticsAdapter.fromJson(response.body!!.source())
                    searchStatistics
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("NoticeDataSource.POST statistics Error: $e")
            FirebaseCrashlytics.getInstance().setCustomKey("url", url)
            FirebaseCrashlytics.getInstance().setCustomKey("json", json)
            FirebaseCrashlytics.getInstance().recordException(e)
            null
        }
    }

    /**
     * Restores only ids recorded by merge, and only when the response is non-empty. Each restore
     * reinserts at the saved index, in the order of those indices.
     */
    suspend fun unmerge(ids: LongArray) {
        if (ids.isNotEmpty()) {
            var url = "$baseUrl/unmerge?"
            ids.forEach { id -> url += "ids=${id}&" }
            // Drop the trailing '&'
            url = url.dropLast(1)
            // Builds the same id query as merge, against the unmerge endpoint.
            val request = Request.Builder()
                .url(url)
                .post("{}".toRequestBody(JSON_MEDIA_TYPE))
                .build()
            try {
                withContext(Dispatchers.IO) {
                    FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                        if (!response.isSuccessful) throw IOException("Unexpected code: $response")
                        // The returned list is only checked for being non-empty and then evicted
                        // from the cache; the notices put back come from _removedNotices.
                        entityListAdapter.fromJson(response.body!!.source())?.let { notices ->
                            if (notices.isNotEmpty()) {
                                // Lowest saved index first, so each lands where it was.
                                ids.sortedBy { _removedNotices[it]?.first }.forEach { id ->
                                    _removedNotices[id]?.let {
                                        // The lambda parameter named notices shadows the property,
                                        // hence the qualified reference. For example, saved
                                        // positions 2 and 5 are restored in that order, so after
                                        // the insert at 2 the one at 5 lands where it was.
                                        this@NoticeDataSource.notices?.add(it.first, it.second)
                                        cache?.remove(cacheKeyForEntity(it.second))

                                        orderedIds.add(it.first, id)
                                        _removedNotices.remove(id)
                                        // Each restored id adds one back to the total that merge
                                        // lowered.
                                        _totalResults++
                                    }
                                }
                                notices.forEach { notice -> cache?.remove(cacheKeyForEntity(notice)) }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log("NoticeDataSource.unmerge Error: $e")
                FirebaseCrashlytics.getInstance().setCustomKey("url", url)
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Marks isLoading and creates an empty list if needed, then takes one of three paths. If the
     * total is above the loaded size and orderedIds reaches past it, it fetches the next ids in
     * one batch. If the total is above the loaded size but orderedIds does not, it searches at the
     * loaded offset. If the total has been reached with something loaded, it marks the list
     * exhausted.
     */
    private suspend fun updateNotices() {
        if (!isLoading) {
            isLoading = true
            notices ?: run { notices = mutableListOf() }
            // For example, a total of 120 with 40 loaded and 120 ordered ids takes the by-id path.
            if (_totalResults > notices!!.size) {
                // By id while the id list holds more than is loaded; otherwise by offset.
                if (orderedIds.size > notices!!.size) {
                    // With 40 loaded and searchQuery.count 20, this takes ids 41 to 60 from the
                    // ordered list.
                    val ids: LongArray = orderedIds.drop(notices!!.size).take(searchQuery.count).toLongArray()
                    val additions = get(ids, searchQuery.summaryOnly)
                    if (!additions.isNullOrEmpty()) {
                        // The batch is sorted with a comparator picked by the query's direction
                        // and orderBy before it is appended; any other pair falls to the else
                        // comparator.
                        notices!!.addAll(additions.sortedWith(when {
                            searchQuery.direction == SortOrder.ASC && searchQuery.orderBy == NoticeSorting.ID -> NoticeByTimestampComparator()
                            searchQuery.direction == SortOrder.DESC && searchQuery.orderBy == NoticeSorting.ID -> NoticeByTimestampDescendingComparator()
                            searchQuery.direction == SortOrder.ASC && searchQuery.orderBy == NoticeSorting.TITLE -> ThenByTimestampComparator(NoticeByTitleComparator())
                            searchQuery.direction == SortOrder.DESC && searchQuery.orderBy == NoticeSorting.TITLE -> ThenByTimestampDescComparator(NoticeByTitleDescendingComparator())
                            searchQuery.direction == SortOrder.ASC && searchQuery.orderBy == NoticeSorting.CLOSING -> ThenByTimestampSecondComparator(NoticeByClosingComparator())
                            searchQuery.direction == SortOrder.DESC && searchQuery.orderBy == NoticeSorting.CLOSING -> ThenByTimestampDescSecondComparator(NoticeByClosingDescendingComparator())
                            searchQuery.direction == SortOrder.ASC && searchQuery.orderBy == NoticeSorting.AWARDED -> ThenByTimestampThirdComparator(NoticeByAwardedComparator())
                            searchQuery.direction == SortOrder.DESC && searchQuery.orderBy == NoticeSorting.AWARDED -> NoticeTieBreakComparator(NoticeByAwardedDescendingComparator())
                            searchQuery.direction == SortOrder.ASC && searchQuery.orderBy == NoticeSorting.REFERENCE -> ThenByTimestampFourthComparator(NoticeByReferenceComparator())
                            searchQuery.direction == SortOrder.DESC && searchQuery.orderBy == NoticeSorting.REFERENCE -> NoticeTieBreakComparatorCopy(NoticeByReferenceDescendingComparator())
                            else -> NoticeByTimestampAscendingComparator()
                        }))
                    }
                    // Cleared here because this return skips the reset at the end.
                    isLoading = false
                    return
                }
                // Next page, after what is loaded, so a failed page is asked for again
                searchQuery.offset = notices!!.size
            } else if (_totalResults <= notices!!.size && notices!!.size > 0) {
                // For example, a total of 40 with 40 loaded. With nothing loaded this branch is
                // not taken, so an empty result searches again on the next call.
                exhausted = true
                isLoading = false
                return
            }

            // Search with the current query
            val paginatedResults = search(searchQuery)
            if (paginatedResults != null) {
                // The search id and the total are replaced on every page.
                _searchQueryId = paginatedResults.id
                _totalResults = paginatedResults.total
                if (!paginatedResults.initialResults.isNullOrEmpty()) notices!!.addAll(paginatedResults.initialResults!!)

                // Replaced on each search. Without allIds it holds only this page's ids, never
                // more than are loaded, so later pages keep using the offset path.
                orderedIds.clear()
                if (paginatedResults.allIds.isNullOrEmpty().not()) {
                    orderedIds.addAll(paginatedResults.allIds!!)
                } else if (paginatedResults.initialResults.isNullOrEmpty().not()) {
                    orderedIds.addAll(paginatedResults.initialResults!!.map { n ->  n.id })
                }
            }
            // Runs whether or not the search succeeded, so a failed page can be loaded again.
            isLoading = false
        }
    }

}
