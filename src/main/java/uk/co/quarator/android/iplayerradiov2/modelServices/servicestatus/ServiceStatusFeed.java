/*
 * Feeds the service status model. Each request URL is built from the configured service status URL
 * builder, and the status is fetched as a string. A ServiceStatusTransformer then turns that
 * string into a ServiceStatus. Callers first get a FeedRequest from prepareRequest and then pass
 * it to getModel. Cached string fetching is handled by the provider and transformer.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.servicestatus;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;

public final class ServiceStatusFeed extends AbstractModelFeed<ServiceStatus> {

    private final ServiceStatusTransformer serviceStatusTransformer;
    private FeedContext feedContext;

    public ServiceStatusFeed(final FeedContext feedContext) {
        super(feedContext);
        this.feedContext = feedContext;
        // The provider supplies the raw status string; the transformer wraps it and owns all
        // fetching and parsing.
        final CachableProvider<String> cachableProvider = ProviderFactory.stringProvider(feedContext, true);
        serviceStatusTransformer = new ServiceStatusTransformer(cachableProvider);
    }

    @Override
    public FeedRequest prepareRequest(ModelFeed.FeedParams params) throws UnavailableDataException {
        // Uses only the storage hint from the params; no other parameter affects the request.
        return prepareRequest(params.storageHint);
    }

    public FeedRequest prepareRequest(final int storageHint) throws UnavailableDataException {
        // Rebuilds the URL from config on every call, using the feed context for the builder.
        String url = feedContext.getConfig().getServiceStatusUrlBuilder().forRequest(feedContext);
        return createRequest(url, storageHint);
    }

    @Override
    public ServiceStatus getModel(FeedRequest request) throws BaseDataException {
        // getCachable returns a wrapper, and only its value is handed out, so parse errors from
        // the transformer surface here.
        return serviceStatusTransformer.getCachable(request).value;
    }
}
