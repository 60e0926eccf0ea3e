package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ResultCallback, handed to the tree's PendingResult.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
