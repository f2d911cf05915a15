/*
 * Sorts elements, cast to Notice, by ascending reference, nulls first.
 */
package app.telnofen.client

import app.telnofen.model.Notice

class NoticeByReferenceComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Notice).reference, (b as Notice).reference)
}
