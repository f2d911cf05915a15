/*
 * Provides a shared base for typed HTTP clients. Subclasses name the endpoint, the Moshi adapters
 * for one entity and for a list, and a cache namespace. The base builds OkHttp requests, runs them
 * on the IO dispatcher through the Firebase Performance wrapper, and parses the JSON replies.
 * Fetched and posted entities go into the optional expiring cache under a key made from the
 * namespace and the entity timestamp, while reads look up keys made from the namespace and the
 * requested id. Each network method catches any exception, records it to Crashlytics and reports
 * failure as null or by returning nothing instead of throwing.
 */
package app.telnofen.client

import app.telnofen.json.ModelAdapters
import app.telnofen.model.NoticeSystem
import app.telnofen.model.api.LoginCredentials
import app.telnofen.model.api.NotificationTokenRegistration
import app.telnofen.model.api.UserAccount
import app.notice.type.Timestamped
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * T must be Timestamped because the timestamp forms the cache key on writes. The cache may be
 * null, in which case every lookup misses and nothing is stored.
 */
abstract class ApiClient<T : Timestamped>(
    val client: OkHttpClient,
    val cache: ExpiringCache<String, T>?
) {

    companion object {
        /**
         * Content type of every POST body built in this class.
         */
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }

    /**
     * Built once per client with ModelAdapters registered, and the three adapters below are
     * created from it when the client is constructed.
     */
    val moshi: Moshi = Moshi.Builder().add(ModelAdapters()).build()
    /**
     * Listener slots start as no-op lambdas so they are never null, and the setters below replace
     * them.
     */
    internal var onRefreshStarted: () -> Unit = {}
    internal var onRefreshFinished: () -> Unit = {}
    internal var onPageLoadStarted: () -> Unit = {}
    internal var onPageLoaded: () -> Unit = {}

    val notificationTokenRegistrationAdapter =
        moshi.adapter(NotificationTokenRegistration::class.java)
    val loginCredentialsAdapter = moshi.adapter(LoginCredentials::class.java)
    val userAccountAdapter = moshi.adapter(UserAccount::class.java)

    /**
     * Serves as the POST target, the prefix for single-entity reads and the list endpoint.
     */
    abstract fun baseUrl(): String
    abstract fun entityAdapter(): JsonAdapter<T>
    abstract fun entityListAdapter(): JsonAdapter<List<T>>
    /**
     * Prefixes every cache key, so entries from clients with different namespaces stay apart when
     * they share one cache.
     */
    abstract fun cacheNamespace(): String

    fun setOnPageLoaded(callback: () -> Unit) {
        onPageLoaded = callback
    }

    fun setOnRefreshStarted(callback: () -> Unit) {
        onRefreshStarted = callback
    }

    fun setOnRefreshFinished(callback: () -> Unit) {
        onRefreshFinished = callback
    }

    /**
     * Serializes the entity, posts it to baseUrl and returns the server's parsed reply, which is
     * also cached. It returns null on a non-2xx status, on a parse that yields null, or on any
     * thrown exception.
     */
    suspend fun post(entity: T): T? {
        var result: T? = null
        val json = entityAdapter().toJson(entity)
        val request =
            Request.Builder().url(baseUrl()).post(json.toRequestBody(JSON_MEDIA_TYPE)).build()
        try {
            // The blocking execute call runs on the IO dispatcher so callers need not leave the
            // main thread. The result is assigned inside the block and read after it returns.
            withContext(Dispatchers.IO) {
                // use closes the response and its body even when the status check throws.
                FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("Unexpected code: $response")
                    } else {
                        result = entityAdapter().fromJson(response.body!!.string())
                        result?.let { cache?.put(cacheKeyForEntity(it), it) }
                    }
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("ApiClient.post Error: $e")
            // Attaches the request body so a failure report shows what was sent.
            FirebaseCrashlytics.getInstance().setCustomKey("json", json)
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        return result
    }

    /**
     * A null token sends nothing. Otherwise failures are logged and swallowed, so the caller gets
     * no sign of success or failure.
     */
    suspend fun registerFirebaseToken(token: String?) {
        if (token != null) {
            val json = notificationTokenRegistrationAdapter.toJson(
                NotificationTokenRegistration(
                    token
                )
            )
            val request = Request.Builder()
                .url("https://telnofen.app/api/v1/Notifications/RegisterFirebase").post(
                    json.toRequestBody(
                        JSON_MEDIA_TYPE
                    )
                ).build()
            try {
                withContext(Dispatchers.IO) {
                    FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                        if (!response.isSuccessful) {
                            throw IOException("Unexpected code: $response")
                        }
                    }
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log("ApiClient.registerFirebaseToken Error: $e")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Returns the account on success. A 400 reply yields null without a Crashlytics report, while
     * any other non-2xx status or exception is reported and also yields null.
     */
    suspend fun authenticateWithGoogleToken(
        token: String,
        noticeSystem: NoticeSystem
    ): UserAccount? {
        var result: UserAccount? = null
        val json =
            loginCredentialsAdapter.toJson(LoginCredentials(null, noticeSystem, null, token))
        val request = Request.Builder()
            .url("https://telnofen.app/api/v1/auth/AuthenticateWithGoogle").post(
                json.toRequestBody(
                    JSON_MEDIA_TYPE
                )
            ).build()
        try {
            withContext(Dispatchers.IO) {
                FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                    if (response.isSuccessful) {
                        result = userAccountAdapter.fromJson(response.body!!.string())
                    } else if (response.code != 400) {
                        throw IOException("Unexpected code: $response")
                    }
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("ApiClient.authenticateWithGoogleToken Error: $e")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return result
    }

    /**
     * With namespace items and id 42 this yields items_42.
     */
    fun cacheKeyForId(id: Long) = cacheNamespace() + "_" + id

    /**
     * Built from the timestamp, not an id, so in namespace items an entity with timestamp 1700 is
     * stored as items_1700.
     */
    fun cacheKeyForEntity(result: T) = cacheNamespace() + "_" + result.timestamp

    /**
     * Works like registerFirebaseToken against the deregistration endpoint, with the same
     * null-token and error handling.
     */
    suspend fun deregisterFirebaseToken(token: String?) {
        if (token != null) {
            val json = notificationTokenRegistrationAdapter.toJson(
                NotificationTokenRegistration(
                    token
                )
            )
            val request = Request.Builder()
                .url("https://telnofen.app/api/v1/Notifications/DeregisterFirebase").post(
                    json.toRequestBody(
                        JSON_MEDIA_TYPE
                    )
                ).build()
            try {
                withContext(Dispatchers.IO) {
                    FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                        if (!response.isSuccessful) {
                            throw IOException("Unexpected code: $response")
                        }
                    }
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().log("ApiClient.deregisterFirebaseToken Error: $e")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Ids of zero or below skip the cache and always go to the network. A cache hit returns at
     * once without any request.
     */
    suspend fun get(id: Long): T? {
        if (id > 0) {
            cache?.get(cacheKeyForId(id))?.let {
                return it
            }
        }
        var result: T? = null
        // The id becomes a path segment, so id 42 requests baseUrl/42.
        val url = baseUrl() + "/" + id
        val request: Request = Request.Builder().url(url).get().build()
        try {
            withContext(Dispatchers.IO) {
                FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("Unexpected code: $response")
                    } else {
                        result = entityAdapter().fromJson(response.body!!.string())
                        result?.let { cache?.put(cacheKeyForEntity(it), it) }
                    }
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("ApiClient.get Error: $e")
            // Records the requested URL so the failing id is visible in the report.
            FirebaseCrashlytics.getInstance().setCustomKey("url", url)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return result
    }

    /**
     * Returns the parsed list, or null on any failure. An empty array skips the cache and requests
     * baseUrl with no query string.
     */
    suspend fun get(ids: LongArray): List<T>? {
        // Served from the cache only when every requested id is cached
        if (ids.isNotEmpty()) {
            val result: MutableList<T> = mutableListOf()
            ids.forEach { id ->
                cache?.get(cacheKeyForId(id))?.let {
                    result.add(it)
                }
            }

            // Duplicate ids each need their own hit, so [5, 5] counts the same cached key twice.
            // With a null cache the list stays empty and the request goes to the network.
            if (result.size == ids.size) return result
        }

        var result: List<T>? = null
        var url = baseUrl()
        if (ids.isNotEmpty()) {
            // Each id appends ids=<id>& and the last ampersand is then dropped, so ids [3, 5] give
            // baseUrl?ids=3&ids=5.
            url += "?"
            ids.forEach {
                url += "ids=" + it + "&"
            }
            url = url.dropLast(1)
        }
        val request: Request = Request.Builder().url(url).get().build()
        try {
            withContext(Dispatchers.IO) {
                FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                    if (!response.isSuccessful) {
                        throw IOException("Unexpected code: $response")
                    } else {
                        // Every returned entry is cached under its timestamp key. A null or empty
                        // list caches nothing.
                        result = entityListAdapter().fromJson(response.body!!.string())
                        result?.let {
                            if (it.isNotEmpty()) {
                                it.forEach { entry ->
                                    cache?.put(cacheKeyForEntity(entry), entry)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("ApiClient.get Error: $e")
            // Logs the full query URL, which lists every requested id.
            FirebaseCrashlytics.getInstance().setCustomKey("url", url)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return result
    }

}
