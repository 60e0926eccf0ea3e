/*
 * Maps a download's state to a localised label for display. The download's error is used only when
 * the state is ERROR, to tell a retryable failure from a final one. The Download overload takes
 * the state and error from the download and delegates.
 */
package co.uk.miraria.downloader.format;

import android.content.res.Resources;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.state.DownloadState;
import co.uk.miraria.downloader.util.R;

public class StateFormatter {

    public static String formatState(Resources resources, Download download) {
        return formatState(resources, download.getState(), download.getError());
    }

    public static String formatState(Resources resources, DownloadState state,
        DownloadError error) {

        String formattedState;

        // A null state would throw here, since switching on an enum dereferences it.
        switch (state) {

            case START_PENDING:
                formattedState = resources.getString(R.string.downloads_state_start_pending);
                break;
            case STARTED:
                formattedState = resources.getString(R.string.downloads_state_started);
                break;
            case STOP_PENDING:
                formattedState = resources.getString(R.string.downloads_state_stop_pending);
                break;
            case STOPPED:
                formattedState = resources.getString(R.string.downloads_state_stopped);
                break;
            case REMOVE_PENDING:
                formattedState = resources.getString(R.string.downloads_state_remove_pending);
                break;
            case REMOVED:
                formattedState = resources.getString(R.string.downloads_state_removed);
                break;
            case COMPLETED:
                formattedState = resources.getString(R.string.downloads_state_completed);
                break;
            case ERROR:
                // The error must be non-null here because its severity is read directly. Only
                // RECOVERABLE shows the retry label; any other severity gets the plain error
                // label.
                DownloadError.Severity severity = error.getSeverity();

                if (severity == DownloadError.Severity.RECOVERABLE) {
                    formattedState = resources.getString(R.string.downloads_state_error_retry);
                } else {
                    formattedState = resources.getString(R.string.downloads_state_error);
                }
                break;
            // States without a case here yield an empty string rather than failing.
            default:
                formattedState = "";
                break;

        }

        return formattedState;
    }

}
