/*
 * Finds the row under a touch and asks its holder for selection details. Empty space, or a holder
 * lacking ItemDetailsHolder, gives null.
 */
package app.search.view

import android.view.MotionEvent
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.widget.RecyclerView

class RecyclerItemDetailsLookup(val recyclerView: RecyclerView) : ItemDetailsLookup<Long>() {
    override fun getItemDetails(e: MotionEvent): ItemDetails<Long>? {
        val view = recyclerView.findChildViewUnder(e.x, e.y) ?: return null

        return (recyclerView.findContainingViewHolder(view) as? ItemDetailsHolder)
            ?.getItemDetails()
    }
}
