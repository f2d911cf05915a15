/*
 * Wraps a comparator and breaks its ties by Notice timestamp, leaving nonzero results unchanged.
 */
package app.telnofen.client

import app.telnofen.model.Notice
import java.util.Comparator

// On ties, newer notices (higher timestamp) come first
internal class NoticeTieBreakComparatorCopy<T>(private val comparator: Comparator<T>) :
    Comparator<T> {
    /**
     * Tied elements must be Notice instances, or the casts throw.
     */
    override fun compare(a: T, b: T): Int = comparator.compare(a, b).let {
        if (it == 0) compareValues(
            (b as Notice).timestamp,
            (a as Notice).timestamp
        ) else it
    }
}
