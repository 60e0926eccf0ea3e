package uk.co.quarator.analytics.label;

/**
 * Lists various different ways to escape and cleanse labels
 */
public enum CleansingType {
    EVENT_MASTER_BRAND,
    STRICT,
    COUNTERNAME,
    CUSTOM,
    NO_CLEANSING
}
