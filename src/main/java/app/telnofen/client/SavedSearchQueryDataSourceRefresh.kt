/*
 * Holds a saved-search source and forwards refresh calls to it unchanged.
 */
package app.telnofen.client

class SavedSearchQueryDataSourceRefresh(private val dataSource: SavedSearchQueryDataSource) {
	/**
	 * Returns no count; it only refreshes the wrapped data source.
	 */
	suspend fun refresh() {
		dataSource.refresh()
	}
}
