/*
 * Handles the search button: submitSearch runs first, then, if the query can search, the keyboard
 * is hidden and navigation goes to the notices screen with a copy of the query under
 * "SEARCH_QUERY". Otherwise a long Snackbar reports missing keywords, with an OK action.
 */
package app.telnofen.ui.listeners

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import app.telnofen.R
import app.telnofen.ui.fragments.SearchFragment
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

class SearchButtonClickListener(private val fragment: SearchFragment) : View.OnClickListener {

  override fun onClick(v: View?) {
    fragment.submitSearch()
    if (fragment.searchQuery.canSearch()) {
      fragment.mainActivity.hideKeyboard()
      val navHostFragment = fragment.mainActivity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
      // Without a nav host fragment, the click does nothing further.
      if (navHostFragment != null) {
        // The bundle gets a copy, not the fragment's own query object.
        NavHostFragment.findNavController(navHostFragment).navigate(R.id.noticesFragment, bundleOf("SEARCH_QUERY" to fragment.searchQuery.copy()))
      }
    } else {
      Snackbar.make(fragment.requireView(), R.string.search_keywords_missing, BaseTransientBottomBar.LENGTH_LONG)
          .setAction(R.string.ok, SearchNoOpClickListener.INSTANCE)
          .show()
    }
  }

}
