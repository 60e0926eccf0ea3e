/*
 * Builds the standard Android AuthManagerImpl from a Context and a Requester. Each create call
 * stores the app key globally and wraps the target in an ActivityLauncher that serves as the
 * manager's callback. It also gives the manager a new token store, new cookie storage, a new token
 * handler and a single-thread scheduled executor.
 */
package uk.co.quarator.iDAuth.android;

import android.content.Context;

import java.util.concurrent.Executors;

import uk.co.quarator.auth.FlagpoleSource;
import uk.co.quarator.http.Requester;
import uk.co.quarator.iDAuth.AuthManager;
import uk.co.quarator.iDAuth.AuthManagerFactory;
import uk.co.quarator.iDAuth.AuthManagerImpl;
import uk.co.quarator.iDAuth.ClientConfig;
import uk.co.quarator.iDAuth.service.registry.TokenStoreFactory;
import uk.co.quarator.iDAuth.service.tokenjson.parser.TokenHandler;
import uk.co.quarator.iDAuth.session.cookies.StorageFactory;

public class DefaultAuthClientFactory implements AuthManagerFactory {
    private final Context context;
    private final Requester requester;

    public DefaultAuthClientFactory(Context context, Requester requester) {
        this.context = context;
        this.requester = requester;
    }

    @Override
    public AuthManager create(ClientConfig config, ActivityTarget target, String appKey, FlagpoleSource flagpoleSource) {
        // This must happen before any encryption key is derived, because AppKeyHolder.getAppKey
        // throws until a key is set. A later create call replaces the key for the whole process.
        AppKeyHolder.setAppKey(appKey);
        ActivityLauncher activityLauncher = new ActivityLauncher(this.context, target);
        return new AuthManagerImpl(config, activityLauncher, TokenStoreFactory.create(this.context), this.requester, StorageFactory.create(this.context), Executors.newSingleThreadScheduledExecutor(), new TokenHandler(), flagpoleSource);
    }
}
