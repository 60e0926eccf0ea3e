/*
 * Adapts a string Cachable into a MediaSelection Cachable by parsing the fetched XML with
 * MediaSelectionParser. The parsed value is rewrapped with CachedItem.withValue, so the string
 * item's cache details travel with the result. When parsing fails, the string provider is told
 * that the response is invalid before the error is raised.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.mediaplayback;

import uk.co.quarator.android.mediaselector.model.MediaSelection;
import uk.co.quarator.android.mediaselector.model.MediaSelectionParser;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachedItem;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.FeedLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelLoadException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feeds.FeedRequest;

public class MediaSelectorFeed$MediaSelectorCursorTransformer implements Cachable<MediaSelection> {
    private Cachable<String> stringProvider;

    public MediaSelectorFeed$MediaSelectorCursorTransformer(Cachable<String> stringProvider) {
        this.stringProvider = stringProvider;
    }

    @Override
    public CachedItem<MediaSelection> getCachable(FeedRequest request) throws FeedLoadException {
        // Exceptions thrown while fetching the string pass straight through; only parse failures
        // are handled below.
        CachedItem<String> cachedItem = stringProvider.getCachable(request);
        String mediaSelectorXml = cachedItem.value;

        MediaSelection mediaSelection;

        try {
            mediaSelection = MediaSelectionParser.parse(mediaSelectorXml);

            CachedItem<MediaSelection> cachedMediaSelector = CachedItem.withValue(cachedItem, mediaSelection);
            return cachedMediaSelector;

        } catch (IllegalArgumentException e) {
            // Only an IllegalArgumentException from parsing reaches this point; the string
            // response is invalidated first, then the failure is rethrown as ModelLoadException
            // with the parser error as its cause.
            stringProvider.responseInvalid(request);
            throw new ModelLoadException(e);
        }


    }

    /**
     * Invalidation is forwarded unchanged, because this adapter keeps no state beyond the string
     * provider.
     */
    @Override
    public void responseInvalid(FeedRequest request) {
        stringProvider.responseInvalid(request);
    }
}
