package app.telnofen.client

/**
 * Returns Unit, so any result of fetchCount is dropped here.
 */
internal suspend fun Source.count() {
    fetchCount()
}
