/*
 * Two-method callback: onMediaSelected receives the parsed and filtered selection, or onError
 * receives the failure.
 */
package uk.co.quarator.mediaselector;

import uk.co.quarator.android.mediaselector.model.MediaSelection;
import uk.co.quarator.mediaselector.errors.MediaSelectorError;

/**
 * Receives exactly one outcome of a request: the selection, or an error.
 */
public interface MediaSelectorCallback {
    void onMediaSelected(MediaSelection selection);

    void onError(MediaSelectorError error);
}
