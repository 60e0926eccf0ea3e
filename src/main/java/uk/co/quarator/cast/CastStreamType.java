/*
 * Stream kind, which CastMetadataMapper maps to buffered, live or none stream types.
 */
package uk.co.quarator.cast;

public enum CastStreamType {
    UNKNOWN,
    VOD,
    LIVE
}
