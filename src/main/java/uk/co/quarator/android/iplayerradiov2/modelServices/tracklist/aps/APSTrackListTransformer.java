/*
 * Sits between an HTTP string provider and the track-list cache. Each getCachable call fetches the
 * string first, then parses it with Gson, and returns the list built from the string's Cachable by
 * Cachable.withValue. responseInvalid forwards to the string provider, so invalidation reaches the
 * source of the raw response.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.aps;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;

/**
 * Parses the JSON string from the wrapped provider into an {@link APSTrackList}.
 */
public final class APSTrackListTransformer implements CachableProvider<APSTrackList> {
    private CachableProvider<String> stringProvider;
    private Gson gson;

    public APSTrackListTransformer(CachableProvider<String> stringProvider) {
        this.stringProvider = stringProvider;
        this.gson = new GsonBuilder().create();
    }

    @Override
    public Cachable<APSTrackList> getCachable(final FeedRequest request) throws BaseDataException {
        final Cachable<String> string = stringProvider.getCachable(request);
        final String value = string.value;
        final APSTrackList list;
        try {
            // Gson returns null for a null or empty input rather than throwing, so list may be
            // null here; APSTrackListFeed.getModel checks for that.
            list = gson.fromJson(value, APSTrackList.class);
        } catch (JsonSyntaxException e) {
            // Rethrown with the request URL in the message and the original as cause, so a failure
            // names the feed that produced it.
            throw new JsonSyntaxException("Failed to create APSTrackList from json: " + request.getUrl().toExternalForm(), e);
        }

        return Cachable.withValue(string, list);
    }

    @Override
    public void responseInvalid(final FeedRequest request) {
        stringProvider.responseInvalid(request);
    }

}
