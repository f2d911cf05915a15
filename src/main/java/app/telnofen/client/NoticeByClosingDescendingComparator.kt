/*
 * Orders notices by closing, descending, for sorting any T whose elements are in fact Notice
 * instances.
 */
package app.telnofen.client

import app.telnofen.model.Notice

class NoticeByClosingDescendingComparator<T> : java.util.Comparator<T>
{
  override fun compare(o1: T, o2: T): Int
  {
    // Descending by closing; compareValues ranks null lowest, so nulls end last.
    return compareValues((o2 as Notice).closing, (o1 as Notice).closing)
  }
}
