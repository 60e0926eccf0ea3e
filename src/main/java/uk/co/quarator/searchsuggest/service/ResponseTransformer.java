/*
 * Converts a raw response body into a typed result, and signals malformed data with a checked
 * exception.
 */
package uk.co.quarator.searchsuggest.service;

public interface ResponseTransformer<T> {
    T transform(byte[] data) throws SearchParseException;
}
