/*
 * Run states of a download queue, stored by name in its record.
 */
package co.uk.miraria.downloader.queue.state;

public enum DownloadQueueState {

    STARTED,
    STOPPED

}
