package uk.co.quarator.android.iplayerradiov2.analytics.stats.echo;

import android.content.Context;

import java.util.HashMap;

import uk.co.quarator.auth.k;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.StatsConfig;
import uk.co.quarator.echo.a_2;
import uk.co.quarator.echo.b_2;
import uk.co.quarator.d.c.i;
import uk.co.quarator.d.f.e;

public class EchoTrackerFactory implements k {
    private final HashMap<String, String> params;
    private Context context;

    /**
     * The option map is built once here. The config environment replaces the resource default only
     * when it is non-empty. An empty environment or URL resource leaves the matching key unset.
     */
    public EchoTrackerFactory(Context context, StatsConfig.EchoConfig config, String origin) {
        this.context = context;
        String environment = context.getString(R.string.echo_default_environment);
        if (config.getEnvironment() != null && config.getEnvironment().length() > 0) {
            environment = config.getEnvironment();
        }

        String csUrl = context.getString(R.string.echo_cs_url);

        params = b_2.c();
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
        // destination is set only when ATI is enabled. A live release destination picks SOUNDS,
        // and anything else picks SOUNDS_TEST.
        if (atiEnabled) {
            if (!config.isATIReleaseDestinationLive()) {
                params.put("destination", uk.co.quarator.d.c.c.SOUNDS_TEST.toString());
            }
            else {
                params.put("destination", uk.co.quarator.d.c.c.SOUNDS.toString());
            }
        }

        // Comscore
        params.put("comscore.enabled", Boolean.toString(config.isComscoreEnabled()));

    }

    @Override
    public e a(a_2 session) {
        String appName = context.getString(R.string.echo_app_name);
        // A new tracker is built for each session, and all of them share the option map built in
        // the constructor.
        b_2 tracker = new b_2(appName, uk.co.quarator.d.c.a.MOBILE_APP, "radio.appstart.page", context, params, session);
        tracker.a(i.BBC_SITE, "iplayerradio");
        tracker.a("uk.co.quarator.android.iplayerradio");
        tracker.b("2.15.7");
        // The clock reports wall time from b and always returns 0 from a.
        tracker.a(new uk.co.quarator.d.f.i() {
            @Override
            public long b() {
                return System.currentTimeMillis();
            }

            @Override
            public long a() {
                return 0L;
            }
        });

        return tracker;
    }
}
