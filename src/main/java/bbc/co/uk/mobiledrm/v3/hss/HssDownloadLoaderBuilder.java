/*
 * Builds an HssDownloadLoader with a new HssAgentWrapper and, unless a factory is already set, an
 * HssPlayerEngineFactory on the application context.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import android.content.Context;

public final class HssDownloadLoaderBuilder {

    private HssAgent agent;
    private Context appContext;
    private PlayerEngineFactory playerFactory;

    public HssDownloadLoaderBuilder(Context context) {
        appContext = context.getApplicationContext();
        agent = new HssAgentWrapper();
    }

    public HssDownloadLoader build() {
        // No setter for playerFactory exists here, so the first build always takes this branch.
        if (playerFactory == null) {
            playerFactory = new HssPlayerEngineFactory(appContext);
        }

        return new HssDownloadLoader(agent, playerFactory);
    }
}
