/*
 * Checks ExpiringCache's two limits on Robolectric's controllable clock. With a 1000 ms lifetime,
 * an entry read at 999 ms is still there and at 1000 ms it is gone. With room for two, reading a
 * makes b the least recently used, so putting c evicts b.
 */
package app.telnofen.client

import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class ExpiringCacheTest {
    @Test
    fun entriesExpireAfterTheirTimeToLive() {
        val cache = ExpiringCache<String, String>(10, 1000)
        cache.put("a", "first")
        ShadowSystemClock.advanceBy(Duration.ofMillis(999))
        assertEquals("first", cache.get("a"))

        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        assertNull(cache.get("a"))
    }

    @Test
    fun theLeastRecentlyUsedEntryIsEvictedPastMaxSize() {
        val cache = ExpiringCache<String, String>(2, 60_000)
        cache.put("a", "1")
        cache.put("b", "2")
        cache.get("a")
        cache.put("c", "3")

        assertNull(cache.get("b"))
        assertEquals("1", cache.get("a"))
        assertEquals("3", cache.get("c"))
    }
}
