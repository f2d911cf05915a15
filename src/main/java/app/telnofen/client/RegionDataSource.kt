/*
 * Fills the shared region list from the API and serves it by iteration. Iterating while the list
 * is empty starts a refresh on the main scope but returns an iterator over the list as it is now.
 * refresh clears the list and refills it through updateRegions, and the updating flag makes a call
 * that overlaps one already running return without fetching.
 */
package app.telnofen.client

import app.telnofen.model.Region
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

class RegionDataSource(
	client: OkHttpClient,
	private val regions: MutableList<Region>
) : ApiClient<Region>(client, null),
	Iterable<Region>, CoroutineScope by MainScope() {
	companion object {
		const val ZERO_INDEX = 0
	}

	var updating = false
	override fun baseUrl() = "https://portal.example/api/v1/Regions"
	override fun cacheNamespace() = "Region"
	override fun entityAdapter(): JsonAdapter<Region> = moshi.adapter(Region::class.java)
	override fun entityListAdapter(): JsonAdapter<List<Region>> = moshi.adapter(Types.newParameterizedType(List::class.java, Region::class.java))

	suspend fun refresh() {
		// a refresh while an update is running is skipped
		if (!updating) {
			onRefreshStarted()
			regions.clear()
			updateRegions()
			onRefreshFinished()
		}
	}

	suspend fun updateRegions() {
		if (updating) {
			return
		}
		updating = true
		// A filled list is kept as it is, so only refresh, which clears the list first, makes this
		// fetch again.
		if (regions.isNotEmpty()) {
			updating = false
			return
		}
		get(LongArray(0))?.let {
			regions.addAll(it.filterNotNull())
		}
		updating = false
	}

	override operator fun iterator(): Iterator<Region> {
		if (regions.isEmpty()) {
			launch {
				refresh()
			}
		}
		return regions.iterator()
	}
}
