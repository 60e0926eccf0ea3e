/*
 * Wraps one download as a Metadata2: an id, its endpoint map and its metadata. The constructor
 * converts the Metadata object into a String map once, through MetadataMapper.toMap, so later
 * reads do no conversion. The getters return the stored maps themselves.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.enough;

import co.uk.miraria.downloader.metadata.Metadata;

import java.util.Map;

import uk.co.quarator.download.Endpoint;
import uk.co.quarator.download.Metadata2;

public final class DownloadItem implements Metadata2 {

    private final String id;
    private final Map<String, String> metadataMap;
    private final Map<String, Endpoint> endpoints;

    public DownloadItem(final String id, final Metadata metadata, final Map<String, Endpoint> endpoints) {
        super();
        this.id = id;
        this.metadataMap = MetadataMapper.toMap(metadata);
        this.endpoints = endpoints;
    }

    @Override
    public Map<String, Endpoint> getEndpoints() {
        return endpoints;
    }

    @Override
    public Map<String, String> getMetadata() {
        return metadataMap;
    }

    @Override
    public String getId() {
        return id;
    }

}
