package uk.co.quarator.android.iplayerradiov2.incar;

import java.util.List;

/**
 * Receives a provider's results, null on failure, and reports whether a match has already been
 * acted on.
 */
public interface ResultCallback {
    void onResults(List<SearchResult> results);

    boolean isDone();
}
