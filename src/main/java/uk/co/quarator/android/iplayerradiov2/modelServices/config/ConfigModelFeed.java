/*
 * Exposes the feed context's config as a model feed: prepareRequest keeps only the storage hint
 * from the params, and getModel asks the context for the config with that hint, so no URL or
 * parsing is involved.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.config;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;

public class ConfigModelFeed extends ModelFeed<Config>
{
    private final FeedContext mFeedContext;

    public ConfigModelFeed(final FeedContext context)
    {
        super(context);
        mFeedContext = context;
    }

    @Override
    public Config getModel(Request request) throws ModelProviderException
    {
        // The storage hint here is the one copied from the params in prepareRequest.
        return mFeedContext.getConfig(request.getStorageHint());
    }

    @Override
    public Request prepareRequest(Params params) throws ModelProviderException
    {
        return createRequest(params.storageHint);
    }
}
