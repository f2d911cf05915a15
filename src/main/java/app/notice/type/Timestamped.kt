/*
 * Common contract for types that carry a Long timestamp.
 */
package app.notice.type

interface Timestamped {
    val timestamp: Long
}
