/*
 * Builds and caches HTTP clients on demand. The constructor only configures an OkHttp-based
 * builder with main-thread callbacks, a user agent and a timeout. getBaseClient builds the client
 * on first use, and getClient wraps that same base client with AuthToolkit on first use, so both
 * getters share one underlying client.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import uk.co.quarator.auth.AuthToolkit;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.UserAgentFactory;
import uk.co.quarator.http.Requester;
import uk.co.quarator.http.client.ClientBuilder;
import uk.co.quarator.http.client.MainThreadExecutor;
import uk.co.quarator.http.client.okhttp.OkHttpClientBuilder;
import uk.co.quarator.http.useragent.UserAgent;

public class ClientProvider
{

    private final ClientBuilder clientFactory;
    private Requester baseClient;
    private Requester wrappedClient;
    private final String userAgent;
    private final int timeoutMillis;

    public ClientProvider(Context context)
    {
        // The resource holds seconds and the builder gets milliseconds, so a value of 30 becomes
        // 30000.
        timeoutMillis = context.getResources().getInteger(R.integer.defaultTimeoutInSeconds) * 1000;
        userAgent = UserAgentFactory.getUserAgent(context);
        clientFactory = new OkHttpClientBuilder(context)
                .setCallbackExecutor(new MainThreadExecutor())
                .setClientInfo(new UserAgent(userAgent, "2.15.7.11054"))
                .setTimeout(timeoutMillis, TimeUnit.MILLISECONDS);

    }

    public Requester getBaseClient()
    {
        if (baseClient == null)
        {
            // Built only on the first call; every later call returns this same instance.
            baseClient = clientFactory.build();
        }
        return baseClient;
    }

    public Requester getClient()
    {
        if (wrappedClient == null)
        {
            // Goes through getBaseClient, so the authenticated client wraps the cached base client
            // rather than a second one.
            wrappedClient = AuthToolkit.createHttpClient(getBaseClient());
        }
        return wrappedClient;
    }
}
