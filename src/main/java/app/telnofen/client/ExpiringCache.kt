/*
 * Caches values for a fixed time in an LRU store where each entry counts as one against maxSize.
 * Each key's expiry is its put time plus ttlMillis on the elapsed-realtime clock. get drops an
 * entry and returns null once that time is reached, and entryRemoved clears the expiry of any
 * evicted or removed key.
 */
package app.telnofen.client

import android.os.SystemClock
import androidx.collection.LruCache
import java.util.HashMap

class ExpiringCache<K : Any, V : Any>(maxSize: Int, val ttlMillis: Long) {
	inner class LruStore(maxSize: Int) : LruCache<K, V>(maxSize) {
		override fun sizeOf(key: K, value: V) = 1
		override fun entryRemoved(evicted: Boolean, key: K, oldValue: V, newValue: V?) {
			expirations.remove(key)
		}
	}

	private val expirations = HashMap<K, Long>(maxSize)
	val lru = LruStore(maxSize)

	@Synchronized
	fun get(key: K): V? {
		val value = lru.get(key)
		if (null != value) {
			val now = SystemClock.elapsedRealtime()
			// an entry without a recorded expiry counts as expired
			if (now >= (expirations.get(key) ?: 0)) {
				remove(key)
				return null
			}
		}
		return value
	}

	@Synchronized
	fun put(key: K, value: V): V? {
		val item = lru.put(key, value)
		// Replacing a key makes LruCache call entryRemoved, which clears the old expiry before
		// this line records the new one.
		expirations.put(key, SystemClock.elapsedRealtime() + ttlMillis)
		return item
	}

	@Synchronized
	fun remove(key: K) = lru.remove(key)
}
