/*
 * Tests the client data sources against an ApiStandIn started for each test. Its URL is published
 * in the telnofen.api property before any client is built and cleared afterwards. Clients are
 * OkHttp clients with ApiHostInterceptor. signIn() trades an ID token through NoticeDataSource for
 * an account and returns a copy of the anonymous client that adds its bearer token, so each test
 * picks its account by email. Further interceptors wrap that client to go offline on demand or
 * rewrite response bodies. This lets paging, retrying and null-on-failure results be checked
 * without another server. Every suspend call runs inside runBlocking.
 */
package app.telnofen.client

import android.os.Looper
import app.notice.sort.SortOrder
import app.telnofen.model.Notice
import app.telnofen.model.NoticeSystem
import app.telnofen.model.SavedSearchQuery
import app.telnofen.model.api.NoticeSorting
import app.telnofen.model.api.NoticeStatus
import app.telnofen.model.api.NotificationBatchQuery
import app.telnofen.model.api.SearchQuery
import java.io.IOException
import java.util.Base64
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.api.ApiStandIn

/** The data sources against the API stand-in, reached through ApiHostInterceptor. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val api = ApiStandIn()
    private val anonymous = OkHttpClient.Builder().addInterceptor(ApiHostInterceptor()).build()
    /**
     * The base query has page size 5, as the first refresh yielding five ids shows, ascending
     * order, status ALL and title sorting. Tests change it through copy.
     */
    private val query = SearchQuery(5, SortOrder.ASC, false, NoticeStatus.ALL, null, 0L, 0, NoticeSorting.TITLE, null, true, null)

    @Before
    fun startApi() {
        // Publishes the running server's URL for the test's length. @After stops the server and
        // clears the property, so no later test sees a stopped server's URL.
        System.setProperty("telnofen.api", api.start().url)
    }

    @After
    fun stopApi() {
        api.stop()
        System.clearProperty("telnofen.api")
    }

    /** Signs in through the app's own call with an ID token like the sign-in stand-in's; sends its bearer token. */
    private fun signIn(email: String): OkHttpClient {
        // Base64url without padding, the encoding each JSON Web Token part uses.
        fun part(json: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray())
        // Header and claims joined by dots, with an empty third part, so the token carries no
        // signature.
        val idToken = part("""{"alg":"none"}""") + "." + part("""{"email":"$email","name":"Tess Tester","given_name":"Tess","family_name":"Tester"}""") + "."
        // The !! fails the test if sign-in gives null, which is how the data sources report
        // failure.
        val account = runBlocking { NoticeDataSource(anonymous, null).authenticateWithGoogleToken(idToken, NoticeSystem.TELNOFEN) }!!
        // newBuilder keeps the anonymous client's interceptors and adds one that sets the
        // Authorization header on every request.
        return anonymous.newBuilder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer ${account.token}").build()) }
            .build()
    }

    /**
     * Reads every loaded position through the data source's index operator; a missing notice fails
     * the !!.
     */
    private fun ids(notices: NoticeDataSource) = (0 until notices.count()).map { notices[it]!!.id }

    @Test
    fun noticesPageThroughAllIds() {
        val notices = NoticeDataSource(signIn("admin@telnofen.app"), null)
        // An unpaged search is the reference: its allIds give the expected order and its total the
        // expected sum.
        val all = runBlocking { notices.search(query.copy(count = 0)) }!!
        notices.searchQuery = query.copy()
        runBlocking { notices.refresh() }
        // refresh loads the first five in allIds order, and loadNextPage appends the next five.
        assertEquals(all.allIds!!.take(5), ids(notices))
        runBlocking { notices.loadNextPage() }
        assertEquals(all.allIds!!.take(10), ids(notices))
        // The per-source counts in the search's statistics must add up to its total.
        assertEquals(all.total, runBlocking { notices.statistics(all.id) }!!.noticesPerSource.values.sum())
    }

    @Test
    fun noticesPageByOffsetWithoutTheIdList() {
        val client = signIn("admin@telnofen.app")
        val all = runBlocking { NoticeDataSource(client, null).search(query.copy(count = 0)) }!!
        var offline = false
        // Renaming AllIds in every response hides the id list, so paging must go by offset. The
        // offline flag makes any request throw IOException.
        val notices = NoticeDataSource(client.newBuilder().addInterceptor { chain ->
            if (offline) throw IOException("offline")
            chain.proceed(chain.request()).let { it.newBuilder().body(it.body!!.string().replace("\"AllIds\"", "\"Unlisted\"").toResponseBody()).build() }
        }.build(), null)
        notices.searchQuery = query.copy()
        runBlocking { notices.refresh() }
        offline = true
        runBlocking { notices.loadNextPage() }
        offline = false
        runBlocking { notices.loadNextPage() }
        // Ten ids in allIds order: the failed page was neither skipped nor added twice when
        // retried.
        assertEquals(all.allIds!!.take(10), ids(notices))
        // refresh drops the appended page and starts again from the first five.
        runBlocking { notices.refresh() }
        assertEquals(all.allIds!!.take(5), ids(notices))
    }

    @Test
    fun mergeRemovesDuplicateAndUnmergeBringsItBack() {
        // Room for 100 entries, each kept for 60 seconds, so nothing expires during the test and
        // every cache miss below comes from merge or unmerge.
        val cache = ExpiringCache<String, Notice>(100, 60_000)
        val notices = NoticeDataSource(signIn("admin@telnofen.app"), cache)
        notices.searchQuery = query.copy(count = 0, summaryOnly = false, text = "bridge")
        runBlocking { notices.refresh() }
        val before = ids(notices)
        // Destructuring takes the first two results of the bridge search, so the test needs at
        // least two.
        val (survivor, duplicate) = before
        assertNotNull(cache.get(notices.cacheKeyForId(survivor)))
        runBlocking { notices.merge(longArrayOf(survivor, duplicate)) }
        // Merging removes the second id from the list and the survivor's cache entry, while the
        // duplicate's cached notice stays.
        assertEquals(before - duplicate, ids(notices))
        assertNull(cache.get(notices.cacheKeyForId(survivor)))
        assertNotNull(cache.get(notices.cacheKeyForId(duplicate)))
        runBlocking { notices.unmerge(longArrayOf(duplicate)) }
        // Unmerging restores the original list and removes the duplicate's cache entry.
        assertEquals(before, ids(notices))
        assertNull(cache.get(notices.cacheKeyForId(duplicate)))

        // several set apart at once, named last first, go back to their own places
        notices.searchQuery = query.copy(count = 0, summaryOnly = false)
        runBlocking { notices.refresh() }
        val all = ids(notices)
        runBlocking { notices.merge(all.take(3).toLongArray()) }
        // The first three are merged, and the third and second are unmerged, named in reverse.
        // Each must return to its own index.
        runBlocking { notices.unmerge(longArrayOf(all[2], all[1])) }
        assertEquals(all, ids(notices))
    }

    @Test
    fun favouritesAreKeptPerAccount() {
        val client = signIn("fav@example.org")
        val favourites = Favourites(client)
        runBlocking {
            assertFalse(favourites.isFavourite(1002))
            assertTrue(favourites.addFavourite(1002))
            assertTrue(favourites.isFavourite(1002))
            // A fresh Favourites on the same client still sees the favourite, so it lives in the
            // API for that account, and another account does not see it.
            assertTrue(Favourites(client).isFavourite(1002))
            assertFalse(Favourites(signIn("other@example.org")).isFavourite(1002))
            assertTrue(favourites.removeFavourite(1002))
            assertFalse(favourites.isFavourite(1002))
            assertFalse(Favourites(client).isFavourite(1002))
        }
    }

    @Test
    fun savedSearchesAreSavedListedAndDeleted() {
        val saved = SavedSearchQueryDataSource(signIn("saver@example.org"))
        val bridges = query.copy(text = "bridge", noticeStatus = NoticeStatus.OPEN)
        runBlocking {
            // post returns the stored search with the id the API gave it; the !! fails the test on
            // null.
            val posted = saved.post(SavedSearchQuery(bridges, 0, "Bridges"))!!
            saved.refresh()
            assertEquals("Bridges", saved.getQueryAt(0)!!.name)
            assertEquals(bridges, saved.getQueryAt(0)!!.toSearchQuery())
            assertNull(saved.getQueryAt(1))
            assertTrue(saved.delete(posted.id))
            // delete takes the entry out of the local list at once, before any refresh, and a
            // second delete of the same id gives false.
            assertNull(saved.getQueryAt(0))
            saved.refresh()
            assertNull(saved.getQueryAt(0))
            assertFalse(saved.delete(posted.id))
        }
    }

    @Test
    fun notificationBatchesLoadPageByPage() {
        var offline = false
        val batches = NotificationBatchDataSource(signIn("user@telnofen.app").newBuilder()
            .addInterceptor { if (offline) throw IOException("offline") else it.proceed(it.request()) }.build())
        // Pages of two, newest first, so refresh yields ids 5 and 4.
        batches.notificationBatchQuery = NotificationBatchQuery(2, SortOrder.DESC, 0)
        var ready = false
        // Only two items are present right after refresh, yet four are expected once this callback
        // runs, so the next page arrives later through the main looper.
        batches.setOnPageLoaded { ready = true }
        runBlocking { batches.refresh() }
        assertEquals(listOf(5L, 4L), (0..1).map { batches.getItem(it)!!.id })
        assertNull(batches.getItem(2))
        // Drains the main looper for up to ten seconds, waiting for the page-loaded callback.
        val end = System.currentTimeMillis() + 10_000
        while (!ready && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf(5L, 4L, 3L, 2L), (0..3).map { batches.getItem(it)!!.id })

        // a page that fails is asked for again, not skipped
        offline = true
        runBlocking { batches.loadNextPage() }
        offline = false
        runBlocking { batches.loadNextPage() }
        // The retried call fills index 4 with id 1, continuing straight after 2.
        assertEquals(1L, batches.getItem(4)!!.id)
    }

    @Test
    fun failedCallsGiveNull() {
        // Real responses pass through, but every body is replaced with truncated JSON, so parsing
        // fails.
        val garbled = signIn("user@telnofen.app").newBuilder()
            .addInterceptor { it.proceed(it.request()).newBuilder().body("""{"Total":""".toResponseBody()).build() }
            .build()
        runBlocking {
            // Each failure ends as null: search and statistics without a bearer token, an
            // unparsable body, and a malformed ID token.
            assertNull(NoticeDataSource(anonymous, null).search(query))
            assertNull(NoticeDataSource(anonymous, null).statistics(query))
            assertNull(NoticeDataSource(garbled, null).search(query))
            assertNull(NoticeDataSource(anonymous, null).authenticateWithGoogleToken("not a token", NoticeSystem.TELNOFEN))
        }
    }
}
