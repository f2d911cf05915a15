package app.telnofen.client

class SavedSearchQueryDataSourceCount(private val dataSource: SavedSearchQueryDataSource) {
	/**
	 * Returns no count; it only refreshes the wrapped data source.
	 */
	suspend fun count() {
		dataSource.refresh()
	}
}
