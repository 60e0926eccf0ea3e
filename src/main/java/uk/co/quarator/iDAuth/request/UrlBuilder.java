/*
 * Marker type with no methods, returned by AuthUrlBuilder.withContext.
 */
package uk.co.quarator.iDAuth.request;

public interface UrlBuilder {

}
