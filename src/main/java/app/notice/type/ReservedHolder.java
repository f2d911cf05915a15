/*
 * Declares a public class that has no fields or methods.
 */
package app.notice.type;

public class ReservedHolder {
}
