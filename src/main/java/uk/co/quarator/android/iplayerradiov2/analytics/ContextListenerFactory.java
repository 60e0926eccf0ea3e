/*
 * Builds the analytics listener from an application context, so each createListener call yields a
 * new EchoStatsListener bound to that context rather than to the caller's.
 */
package uk.co.quarator.android.iplayerradiov2.analytics;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.analytics.stats.echo.EchoStatsListener;

public final class ContextListenerFactory implements ListenerFactory {
    Context appContext;
    public ContextListenerFactory(Context context) {
        appContext = context.getApplicationContext();
    }
    @Override
    public StatsListener createListener() {
        return new EchoStatsListener(appContext);
    }
}
