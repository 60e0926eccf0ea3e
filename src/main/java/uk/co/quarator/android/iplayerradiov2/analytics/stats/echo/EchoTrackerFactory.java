/*
 * Turns an EchoConfig into the settings map for EchoTracker and, on each create call, builds a
 * tracker for the given session. The constructor starts from EchoTracker.defaultConfig, fills site
 * and URL entries from resources or the config, and sets flags for ESS, ATI with its destination,
 * and comscore. create adds the app name, site event, player name and version, and a fixed player
 * delegate before returning the tracker.
 */
package uk.co.quarator.android.iplayerradiov2.analytics.stats.echo;

import android.content.Context;

import java.util.HashMap;

import uk.co.quarator.auth.StateObservableFactory;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.StatsConfig;
import uk.co.quarator.echo.EchoTracker;
import uk.co.quarator.echo.Session;
import uk.co.quarator.echo.enumerations.ApplicationType;
import uk.co.quarator.echo.enums.Destination;
import uk.co.quarator.echo.enums.EventType;
import uk.co.quarator.echo.interfaces.PlayerDelegate;
import uk.co.quarator.session.tracking.TrackingApi;

public class EchoTrackerFactory implements StateObservableFactory {
    private final HashMap<String, String> params;
    private Context context;

    public EchoTrackerFactory(Context context, StatsConfig.EchoConfig config, String origin) {
        this.context = context;
        String environment = context.getString(R.string.echo_default_environment);
        // A non-empty environment from the config overrides the resource default; if the resulting
        // value is empty, the site entry is left unset.
        if (config.getEnvironment() != null && config.getEnvironment().length() > 0) {
            environment = config.getEnvironment();
        }

        String csUrl = context.getString(R.string.echo_cs_url);

        params = EchoTracker.defaultConfig();
        if (environment.length() > 0) {
            params.put("comscore.site", environment);
        }
        if (csUrl.length() > 0) {
            params.put("comscore.url", csUrl);
        }
        params.put("idv5.enabled", "true");

        if (config.isESSEnabled()) {
            params.put("use_ess", "true");
        }
        // ATI
        boolean atiEnabled = config.isATIEnabled();
        params.put("ati.enabled", Boolean.toString(atiEnabled));
        if (atiEnabled) {
            // With ATI on, the release-destination flag picks the live or the test destination;
            // with ATI off, no destination entry is put.
            if (!config.isATIReleaseDestinationLive()) {
                params.put("destination", Destination.SOUNDS_TEST.toString());
            }
            else {
                params.put("destination", Destination.SOUNDS.toString());
            }
        }

        // Comscore
        params.put("comscore.enabled", Boolean.toString(config.isComscoreEnabled()));

    }

    @Override
    public TrackingApi create(Session session) {
        String appName = context.getString(R.string.echo_app_name);
        // The same params map instance is passed to every tracker this factory creates.
        EchoTracker tracker = new EchoTracker(appName, ApplicationType.MOBILE_APP, "radio.appstart.page", context, params, session);
        tracker.onEvent(EventType.BBC_SITE, "iplayerradio");
        tracker.setPlayerName("uk.co.quarator.android.iplayerradio");
        tracker.setPlayerVersion("2.15.7");
        // The clock reports wall time as the timestamp and always returns 0 as the position.
        tracker.setPlayerDelegate(new PlayerDelegate() {
            @Override
            public long getTimestamp() {
                return System.currentTimeMillis();
            }

            @Override
            public long getPosition() {
                return 0L;
            }
        });

        return tracker;
    }
}
