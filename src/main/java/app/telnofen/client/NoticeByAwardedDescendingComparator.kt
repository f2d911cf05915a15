/*
 * Orders notices by awarded, descending; T is unchecked and each element is cast to Notice at
 * compare time.
 */
package app.telnofen.client

import app.telnofen.model.Notice

class NoticeByAwardedDescendingComparator<T> : java.util.Comparator<T>
{
  override fun compare(o1: T, o2: T): Int
  {
    // Putting o2 first reverses order: latest awarded first, null awarded last.
    return compareValues((o2 as Notice).awarded, (o1 as Notice).awarded)
  }
}
