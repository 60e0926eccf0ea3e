package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Result: the type bound of the tree's PendingResult.
 */
public interface Result {
}
