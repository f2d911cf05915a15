/*
 * Runs NoticeDataSource against an OkHttp client whose single interceptor answers without a
 * network. The search path returns six ids and the first three notices, and every other path
 * returns notices 4 to 6 out of order. secondPage() refreshes with page size three, loads the next
 * page and reads positions 3 to 5, so only the page fetched by id is compared.
 */
package app.telnofen.client

import app.notice.sort.SortOrder
import app.telnofen.model.api.NoticeSorting
import app.telnofen.model.api.NoticeStatus
import app.telnofen.model.api.SearchQuery
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A page fetched by id is sorted by the query's field and direction, whatever order the API
 * answers in.
 */
@RunWith(RobolectricTestRunner::class)
class NoticeDataSourceOrderTest {
    /**
     * Notice n closes on day n of the same month at the same time and offset, so the day alone
     * decides the order.
     */
    private fun notice(id: Int, closingDay: Int) =
        """{"Id":$id,"Title":"Notice $id","Closing":"2027-01-${"%02d".format(closingDay)}T12:00:00+13:00"}"""

    private fun client() = OkHttpClient.Builder().addInterceptor { chain ->
        val url = chain.request().url
        // Only a path ending in /search gets the first answer; the by-id request for the second
        // page falls to the else branch whatever its URL.
        val body = if (url.encodedPath.endsWith("/search")) {
            """{"Id":5,"Total":6,"AllIds":[1,2,3,4,5,6],"InitialResults":[${notice(1, 1)},${notice(2, 2)},${notice(3, 3)}]}"""
        } else {
            // the second page, out of order: closing on the 5th, 6th and 4th
            "[${notice(5, 5)},${notice(6, 6)},${notice(4, 4)}]"
        }
        // Response.Builder needs request, protocol, code and message before build(), and the body
        // is typed as JSON.
        Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
            .body(body.toResponseBody("application/json".toMediaType())).build()
    }.build()

    private fun secondPage(direction: SortOrder): List<Long> {
        val notices = NoticeDataSource(client(), null)
        notices.searchQuery = SearchQuery(3, direction, false, NoticeStatus.ALL, null, 0L, 0,
            NoticeSorting.CLOSING, null, true, "road")
        runBlocking {
            notices.refresh()
            notices.loadNextPage()
        }
        // Positions 3 to 5 hold the second page: 4, 5, 6 for ASC and 6, 5, 4 for DESC, against the
        // 5, 6, 4 the client sends.
        return (3..5).map { notices[it]!!.id }
    }

    @Test
    fun closingAscendingSortsThePageEarliestFirst() {
        assertEquals(listOf(4L, 5L, 6L), secondPage(SortOrder.ASC))
    }

    @Test
    fun closingDescendingSortsThePageLatestFirst() {
        assertEquals(listOf(6L, 5L, 4L), secondPage(SortOrder.DESC))
    }
}
