package uk.co.quarator.android.iplayerradio.model.config;

import uk.co.quarator.android.iplayerradio.dataaccess.util.ConfigParser;

/**
 * Builds the URL in two steps: record.id goes into the path, then a query string is appended.
 */
public class PlaylisterAddTrackAsset extends AssetBase {
    public Asset getResolvedAsset(String recordId, String segmentEventPid) {
        String url = getUrl();

        url = ConfigParser.replace(url, "record.id", recordId);

        UrlQueryPopulator queryBuilder = getQuery();

        // The first argument is the query parameter and its config key; the second is the
        // placeholder in the configured value that gets replaced
        queryBuilder.populateValue("segment_event_pid", "segmentEvent.pid", segmentEventPid);
        // The query string starts with "?", so the configured URL must not already contain a
        // query; if the config lacks segment_event_pid or the pid is null, nothing is appended.
        url += queryBuilder.buildQueryString();

        return new Asset(this, url);
    }

}
