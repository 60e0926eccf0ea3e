/*
 * Marker interface with no methods, implemented by DefaultCastBackend.
 */
package uk.co.quarator.cast;

interface CastBackend {

}
