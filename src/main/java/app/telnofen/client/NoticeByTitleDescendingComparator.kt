/*
 * Orders notices by title in reverse natural order, so with string titles Zeta comes before Alpha.
 */
package app.telnofen.client

import app.telnofen.model.Notice

class NoticeByTitleDescendingComparator<T> : java.util.Comparator<T>
{
  override fun compare(o1: T, o2: T): Int
  {
    // Swapped arguments sort titles descending; non-Notice elements throw ClassCastException.
    return compareValues((o2 as Notice).title, (o1 as Notice).title)
  }
}
