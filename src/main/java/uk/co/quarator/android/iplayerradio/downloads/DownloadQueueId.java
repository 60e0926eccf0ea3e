package uk.co.quarator.android.iplayerradio.downloads;

/**
 * The ID for the downloads queue
 */
public class DownloadQueueId
{
    /**
     * Shared name for the downloads queue; every client must use the same value to reach the same
     * queue.
     */
    public static final String ID = "BBCiPlayerRadioMyDownloadsQueue";
}
