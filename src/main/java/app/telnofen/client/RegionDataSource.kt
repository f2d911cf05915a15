package app.telnofen.client

import app.telnofen.model.Region
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class RegionDataSource(
	client: k.c0,
	private val regions: MutableList<Region>
) : ApiClient<Region>(client, null),
	Iterable<Region>, CoroutineScope by MainScope() {
	companion object {
		const val ZERO_INDEX = 0
	}

	var updating = false
	override val baseUrl get() = "https://portal.example/api/v1/Regions"
	override val cacheNamespace get() = "Region"
	override val entityAdapter: JsonAdapter<Region> = Moshi.adapter(Region::class.java)
	override val entityListAdapter: JsonAdapter<List<Region>> = Moshi.adapter(listOfType<Region>())

	suspend fun refresh() {
		// a refresh while an update is running is skipped
		if (!updating) {
			onLoggedOut()
			regions.clear()
			updateRegions()
			onLoggedIn()
		}
	}

	suspend fun updateRegions() {
		if (updating) {
			return
		}
		updating = true
		// A non-empty list counts as loaded and is not fetched again; refresh clears it first to
		// force a new fetch.
		if (regions.isNotEmpty()) {
			updating = false
			return
		}
		getByIds()?.let {
			regions.addAll(it.filterNotNull())
		}
		updating = false
	}

	/**
	 * When empty, the iterator returned is still the empty list; the launched refresh fills it
	 * later, so only a later iteration sees regions.
	 */
	override operator fun iterator(): Iterator<Region> {
		if (regions.isEmpty()) {
			launch {
				refresh()
			}
		}
		return regions.iterator()
	}
}
