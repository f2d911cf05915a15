/*
 * On a tap on a suggestion row, the suggest_intent_query column of that cursor row is trimmed,
 * added as a chip, and the keyword input is cleared.
 */
package app.telnofen.ui.listeners

import android.database.Cursor
import android.view.View
import android.widget.AdapterView
import androidx.cursoradapter.widget.SimpleCursorAdapter
import app.telnofen.ui.fragments.SearchFragment

class SearchSuggestionClickListener(private val adapter: SimpleCursorAdapter, private val fragment: SearchFragment) : AdapterView.OnItemClickListener {

  override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
    val suggestion = (parent.getItemAtPosition(position) as Cursor).run {
      // Throws IllegalArgumentException if the cursor has no such column.
      getString(getColumnIndexOrThrow("suggest_intent_query"))
    }
    fragment.addChip(suggestion.trim())
    fragment.binding.searchKeywordsInput.text.clear()
  }

}
