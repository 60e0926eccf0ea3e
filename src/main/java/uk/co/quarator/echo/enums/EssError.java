/*
 * Three kinds of ESS lookup failure: a non-200 status, an I/O failure, or an answer that cannot be
 * parsed.
 */
package uk.co.quarator.echo.enums;

/**
 * Why a request to the enrichment service (ESS) failed. Reported lower-cased as "ess_error".
 */
public enum EssError {
    STATUS_CODE,
    CONNECTION,
    RESPONSE
}
