/*
 * Records analytics for intents whose data URI has the authority open, attributing the launch to a
 * referring app or website read from query parameters.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;

public final class OpenIntentHandler {

    private final StatsReporter analytics;
    private final Context context;

    public OpenIntentHandler(StatsReporter analytics, Context context) {
        this.analytics = analytics;
        this.context = context;
    }

    public void handleIntent(Intent intent) {
        Uri uri = intent.getData();
        // Intents without data, or with another authority, are ignored.
        if (uri != null && "open".equals(uri.getAuthority())) {
            handleOpenUri(uri);
        }
    }

    protected void handleOpenUri(Uri uri) {
        String referrerApp = uri.getQueryParameter("referrerapp");

        String referrerUrl = uri.getQueryParameter("referrerurl");

        HashMap<String,String> params = new HashMap<String, String>();
        // When both referrerapp and referrerurl are present, only the app branch runs; when
        // neither is, nothing is tracked.
        if (referrerApp != null) {
            // May be null if the parameter is absent; the null is still put into the HashMap,
            // which allows null values.
            String appVersionString = uri.getQueryParameter("referrerappversion");
            params.put(context.getString(R.string.param_referrer_app_version_number), appVersionString);
            analytics.trackAction(
                    context.getString(R.string.counter_open_from_app),
                    "click",
                    context.getString(R.string.action_name_from_referrer, referrerApp),
                    params
            );


        } else if (referrerUrl != null) {
            // The action name is formatted from the same resource as in the app case, with the URL
            // in place of the app name.
            params.put(context.getString(R.string.param_referrer_app_url), referrerUrl);
            analytics.trackAction(
                    context.getString(R.string.counter_open_from_website),
                    "click",
                    context.getString(R.string.action_name_from_referrer, referrerUrl),
                    params
            );

        }

    }
}
