/*
 * Backs the recent-search suggestion list, storing each submitted query text under this provider's
 * authority.
 */
package app.telnofen.search

import android.content.SearchRecentSuggestionsProvider

class SearchSuggestionsProvider : SearchRecentSuggestionsProvider() {

  init {
    setupSuggestions(
        /* authority = */ "app.telnofen.search.SearchSuggestionsProvider",
        /* mode = */ DATABASE_MODE_QUERIES
    )
  }
}
