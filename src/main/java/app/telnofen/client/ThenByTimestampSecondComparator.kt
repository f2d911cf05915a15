/*
 * Wraps a delegate and, where it returns 0, compares timestamps ascending; tied timestamps such as
 * 5 and 5 leave the result 0.
 */
package app.telnofen.client

import app.telnofen.model.Notice

class ThenByTimestampSecondComparator<T>(@JvmField val delegate: java.util.Comparator<T>) : java.util.Comparator<T>
{
  override fun compare(o1: T, o2: T): Int
  {
    return delegate.compare(o1, o2).run {
      if (this == 0) {
        // Consulted only when the delegate returns zero; oldest timestamp first, nulls first.
        compareValues((o1 as Notice).timestamp, (o2 as Notice).timestamp)
      } else {
        this
      }
    }
  }
}
