/*
 * Collects the dependencies for an HssLicenceChecker, with defaults set in the constructor: a new
 * HssAgentWrapper, ReleaseCallback.NONE, ContentBytes.EMPTY, logging off, Wi-Fi only, and a
 * ConnectivityRegistrar.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import android.content.Context;

public class HssLicenceCheckerBuilder {

    private Context appContext;
    private HssAgent agent;
    private ReleaseCallback securityListener;
    private ContentBytes licenceKeySource;
    private boolean debugLogs;
    private boolean wifiOnly;
    private ConnectivityCallback onSuccess;

    public HssLicenceCheckerBuilder(Context context) {
        appContext = context.getApplicationContext();
        agent = new HssAgentWrapper();
        securityListener = ReleaseCallback.NONE;
        licenceKeySource = ContentBytes.EMPTY;
        debugLogs = false;
        // The registrar receives the original context, while the stored context is the application
        // context.
        onSuccess = new ConnectivityRegistrar(context);
        wifiOnly = true;
    }

    /**
     * The licence key source is the only default with a setter; it returns the builder for
     * chaining.
     */
    public HssLicenceCheckerBuilder setLicenceKeySource(ContentBytes licenceKeySource) {
        this.licenceKeySource = licenceKeySource;
        return this;
    }

    public HssLicenceChecker build() {
        return new HssLicenceChecker(agent, appContext, securityListener, licenceKeySource,debugLogs, wifiOnly, onSuccess);
    }
}
