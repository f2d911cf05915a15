/*
 * Lets a view holder supply its selection details, keyed by Long.
 */
package app.search.view

import androidx.recyclerview.selection.ItemDetailsLookup

interface ItemDetailsHolder {
    fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long>
}
