/*
 * Failure categories a search can report to its SearchFailureListener.
 */
package uk.co.quarator.searchsuggest.service;

public enum SearchError {
    INVALID_RESPONSE_CODE,
    PARSE_ERROR
}
