/*
 * Maps a download to the id that groups it with others into one stack.
 */
package co.uk.miraria.downloader.helper.stack;

import co.uk.miraria.downloader.Download;

public interface DownloadStackRelation {
    public String getStackId(Download download);
}
