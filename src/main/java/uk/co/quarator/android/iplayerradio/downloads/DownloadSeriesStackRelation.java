/*
 * Groups downloads into stacks keyed by their podcast_title metadata, so the episodes of one
 * series share a stack id.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.helper.stack.DownloadStackRelation;

public class DownloadSeriesStackRelation implements DownloadStackRelation {

    @Override
    public String getStackId(Download download) {
        return download.getMetadata().getString("podcast_title");
    }
  
}
