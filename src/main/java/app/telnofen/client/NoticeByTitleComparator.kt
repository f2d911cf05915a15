/*
 * Sorts elements, cast to Notice, by ascending title, nulls first.
 */
package app.telnofen.client

import app.telnofen.model.Notice

class NoticeByTitleComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Notice).title, (b as Notice).title)
}
