/*
 * A check with no inputs that reports whether it currently holds.
 */
package uk.co.quarator.download;

public interface Condition {
    boolean isSatisfied();
}
