/*
 * Adds a newest-first timestamp tie-break to a delegate comparator: a delegate tie between
 * timestamps 4 and 9 orders 9 before 4.
 */
package app.telnofen.client

import app.telnofen.model.Notice

class ThenByTimestampDescComparator<T>(@JvmField val delegate: java.util.Comparator<T>) : java.util.Comparator<T>
{
  override fun compare(o1: T, o2: T): Int {
    return delegate.compare(o1, o2).run {
      if (this == 0) {
        // On a delegate tie, newer timestamps come first and null timestamps last.
        compareValues((o2 as Notice).timestamp, (o1 as Notice).timestamp)
      } else {
        this
      }
    }
  }
}
