/*
 * Checked exception with no message, visible only inside this package.
 */
package uk.co.quarator.iDAuth;

class InternalAuthException extends Exception {
}
