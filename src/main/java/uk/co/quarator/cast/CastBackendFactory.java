/*
 * Returns a new DefaultCastBackend on each call to createBackend.
 */
package uk.co.quarator.cast;

class CastBackendFactory {

    public CastBackend createBackend() {
        return new DefaultCastBackend();
    }

}
