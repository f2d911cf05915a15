/*
 * Sorts elements, cast to Notice, by ascending timestamp, nulls first.
 */
package app.telnofen.client

import app.telnofen.model.Notice

class NoticeByTimestampComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Notice).timestamp, (b as Notice).timestamp)
}
