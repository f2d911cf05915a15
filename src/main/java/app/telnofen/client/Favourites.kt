/*
 * Keeps an in-memory list of favourite ids in step with a backend over HTTP, using the injected
 * OkHttpClient wrapped by Firebase Performance tracing. Adding and removing send PUT and DELETE
 * requests for one id and change the local list only after a successful response. The list is
 * fetched lazily: isFavourite calls getFavourites until a load succeeds, then answers from memory.
 * Each method catches its own exceptions and logs them to Crashlytics with the request URL instead
 * of throwing them.
 */
package app.telnofen.client

import app.telnofen.json.ModelAdapters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class Favourites(private val client: OkHttpClient) {
    /**
     * Set only after a successful response is parsed, so a failed getFavourites leaves it false
     * and the next isFavourite fetches again.
     */
    private var loaded = false
    private val favourites = mutableListOf<Long>()
    private val moshi = Moshi.Builder().add(ModelAdapters()).build()
    /**
     * Parses the list endpoint's body as a JSON array of boxed Long ids.
     */
    private val favouritesAdapter = moshi.adapter<List<Long>>(
        Types.newParameterizedType(MutableList::class.java, Long::class.javaObjectType)
    )

    suspend fun addFavourite(id: Long): Boolean {
        val url = "https://backend.example/api/v1/favourites/$id"
        val request = Request.Builder().url(url).put(
            "{}".toRequestBody(ApiClient.JSON_MEDIA_TYPE)
        ).build()
        try {
            return withContext(Dispatchers.IO) {
                FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                    if (response.isSuccessful) {
                        // The check keeps ids unique, so adding an id that is already a favourite
                        // still returns true and adds no duplicate entry.
                        if (!favourites.contains( id )) {
                            favourites.add( id )
                        }
                        return@withContext true
                    } else {
                        return@withContext false
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, including an IOException from the call, is recorded rather than
            // rethrown, and the caller gets false.
            FirebaseCrashlytics.getInstance().log("Favourites.addFavourite Error: $e")
            FirebaseCrashlytics.getInstance().setCustomKey("url", url)
            FirebaseCrashlytics.getInstance().recordException(e)
            return false
        }
    }

    suspend fun getFavourites() {
        val url = "https://backend.example/api/v1/favourites/"
        val request = Request.Builder().url(url).get().build()
        try {
            withContext(Dispatchers.IO) {
                FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code: $response")
                    val items = favouritesAdapter.fromJson(response.body!!.string())
                    // A null or empty parse result leaves the current list unchanged, but loaded
                    // is still set below.
                    if (items?.isNotEmpty() == true) {
                        favourites.clear()
                        favourites.addAll(items)
                    }
                    loaded = true
                }
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("Favourites.getFavourites Error: $e")
            FirebaseCrashlytics.getInstance().setCustomKey("url", url)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    suspend fun isFavourite(id: Long): Boolean {
        // Only the first call, or a call after a failed load, costs a network round trip; later
        // results come from the cached list, which add and remove keep current.
        if (!loaded) {
            getFavourites()
        }
        return favourites.contains( id )
    }

    suspend fun removeFavourite(id: Long): Boolean {
        val url = "https://backend.example/api/v1/favourites/$id"
        val request = Request.Builder()
            .url(url)
            .delete()
            .build()
        try {
            withContext(Dispatchers.IO) {
                FirebasePerfOkHttpClient.execute(client.newCall(request)).use { response ->
                    if (response.isSuccessful) {
                        if (favourites.contains( id )) {
                            favourites.remove( id )
                        }
                    }
                }
            }

            return true
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("Favourites.removeFavourite Error: $e")
            FirebaseCrashlytics.getInstance().setCustomKey("url", url)
            FirebaseCrashlytics.getInstance().recordException(e)
            return false
        }
    }

}
