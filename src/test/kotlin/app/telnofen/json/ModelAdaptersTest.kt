/*
 * Checks that a Moshi instance built with ModelAdapters writes a Notice's OffsetDateTime fields as
 * strings that keep their offset, uses capitalised property names, leaves null fields out, and
 * reads the JSON back into an equal object. It runs this both for a single Notice and for Notices
 * nested in a generic PaginatedResults page. The notice helper fills every field with fixed
 * values, so only the id and the closing time differ between calls.
 */
package app.telnofen.json

import app.telnofen.model.Notice
import app.telnofen.model.api.PaginatedResults
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.time.OffsetDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelAdaptersTest {
    private val moshi = Moshi.Builder().add(ModelAdapters()).build()

    private fun notice(id: Long, closing: OffsetDateTime?) = Notice(
        address = null, awardDetails = null, awarded = null, closing = closing, contactDetails = null,
        created = OffsetDateTime.parse("2026-11-02T09:30:00+13:00"), customerReference = "C-1",
        description = "<p>Supply</p>", duplicateNotice = null, duplicateNoticeId = null,
        duplicateNotices = null, keywords = "roads", id = id, isAwarded = false, isCancelled = true,
        isFutureOpportunity = false, modified = null, published = null, noticeHistory = null,
        noticeType = "RFT", reference = "R-$id", regions = "1", searchData = null, seeAlso = null,
        source = null, sourceData = null, sourceId = 3, title = "Road resealing", titleAddress = "road-resealing"
    )

    @Test
    fun noticeRoundTripsWithOffsetDatesAndOmitsNulls() {
        val adapter = moshi.adapter(Notice::class.java)
        val original = notice(42, OffsetDateTime.parse("2026-12-20T17:00:00+13:00"))

        val json = adapter.toJson(original)

        assertTrue(json, json.contains("\"Closing\":\"2026-12-20T17:00:00+13:00\""))
        assertTrue(json.contains("\"Id\":42") && json.contains("\"IsCancelled\":true"))
        // The helper sets awarded to null, so this shows that null fields are left out rather than
        // written as null.
        assertFalse(json.contains("Awarded\":null"))
        // OffsetDateTime equality compares the offset too. A closing time read back as 04:00Z
        // instead of 17:00+13:00 would therefore fail this check, even though it is the same
        // instant.
        assertEquals(original, adapter.fromJson(json))
    }

    @Test
    fun paginatedResultsRoundTripTheirNotices() {
        // The parameterized type tells Moshi that the page's items are Notices, which it cannot
        // learn from PaginatedResults::class.java alone.
        val adapter: JsonAdapter<PaginatedResults<Notice>> = moshi.adapter(
            Types.newParameterizedType(PaginatedResults::class.java, Notice::class.java))
        val page = PaginatedResults(allIds = listOf(7L, 8L), count = 1, id = 99, start = 0, total = 2,
            initialResults = listOf(notice(7, OffsetDateTime.parse("2027-01-05T12:00:00Z"))))

        val read = adapter.fromJson(adapter.toJson(page))!!

        assertEquals(page, read)
        assertEquals(OffsetDateTime.parse("2027-01-05T12:00:00Z"), read.initialResults!![0].closing)
    }
}
