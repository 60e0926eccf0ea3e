/*
 * Empty CastBackend implementation, returned by CastBackendFactory.
 */
package uk.co.quarator.cast;

class DefaultCastBackend implements CastBackend {

}
