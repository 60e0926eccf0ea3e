/*
 * Checked exception whose only content is another exception, kept as its cause.
 */
package uk.co.quarator.cast;

public final class CastException2 extends Exception {
    public CastException2(Exception ex) {
        super(ex);
    }
}
