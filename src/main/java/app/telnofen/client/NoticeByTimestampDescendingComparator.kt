/*
 * Orders notices by timestamp, descending; for example timestamps 3, null and 7 sort to 7, 3,
 * null.
 */
package app.telnofen.client

import app.telnofen.model.Notice

class NoticeByTimestampDescendingComparator<T> : java.util.Comparator<T>
{
  override fun compare(o1: T, o2: T): Int
  {
    // Arguments are swapped for newest-first order; null timestamps sort last.
    return compareValues((o2 as Notice).timestamp, (o1 as Notice).timestamp)
  }
}
