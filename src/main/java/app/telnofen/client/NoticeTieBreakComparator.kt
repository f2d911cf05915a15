/*
 * Decorates a comparator so that its ties fall back to ordering by Notice timestamp.
 */
package app.telnofen.client

import app.telnofen.model.Notice
import java.util.Comparator

// On ties, newer notices (higher timestamp) come first
internal class NoticeTieBreakComparator<T>(private val comparator: Comparator<T>) :
    Comparator<T> {
    /**
     * The Notice casts run only on ties, and throw for other element types.
     */
    override fun compare(a: T, b: T): Int = comparator.compare(a, b).let {
        if (it == 0) compareValues(
            (b as Notice).timestamp,
            (a as Notice).timestamp
        ) else it
    }
}
