/*
 * Sorts elements, cast to Notice, by ascending closing, nulls first.
 */
package app.telnofen.client

import app.telnofen.model.Notice

class NoticeByClosingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Notice).closing, (b as Notice).closing)
}
