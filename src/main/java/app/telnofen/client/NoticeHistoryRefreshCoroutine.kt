/*
 * Module-internal extension that only forwards to the history source's own refresh.
 */
package app.telnofen.client

/**
 * Returns Unit: counting here only refreshes the histories.
 */
internal suspend fun NoticeHistoryDataSource.refreshHistories() {
    refresh()
}
