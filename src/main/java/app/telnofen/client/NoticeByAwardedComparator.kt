/*
 * Sorts elements, cast to Notice, by ascending awarded, nulls first.
 */
package app.telnofen.client

import app.telnofen.model.Notice

class NoticeByAwardedComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as Notice).awarded, (b as Notice).awarded)
}
