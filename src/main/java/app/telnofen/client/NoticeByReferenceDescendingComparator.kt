/*
 * Orders notices by reference, descending; equal or both-null references give 0, which a stable
 * sort leaves in place.
 */
package app.telnofen.client

import app.telnofen.model.Notice

class NoticeByReferenceDescendingComparator<T> : java.util.Comparator<T>
{
	override fun compare(o1: T, o2: T): Int
	{
		// Reversed comparison puts higher references first and null references at the end.
		return compareValues((o2 as Notice).reference, (o1 as Notice).reference)
	}
}
