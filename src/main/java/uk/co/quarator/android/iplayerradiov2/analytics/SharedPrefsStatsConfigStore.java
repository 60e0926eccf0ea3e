/*
 * Stores the echo part of StatsConfig as flat keys in the given SharedPreferences and rebuilds it
 * on load, filling defaults for absent keys. saveConfig clears every key before writing and keeps
 * only the usage sharing flag, so saving a null config or one with a null echo config makes the
 * next loadConfig return all defaults. The usage sharing flag can also be read and written alone,
 * and writing it makes the StatsReporter instance reload.
 */
package uk.co.quarator.android.iplayerradiov2.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.StatsConfig;

public final class SharedPrefsStatsConfigStore implements StatsConfigStore {
    private static final String LOG_TAG = "c";
    private Context context;
    private SharedPreferences prefs;

    public SharedPrefsStatsConfigStore(Context context, SharedPreferences preferences) {
        this.context = context;
        prefs = preferences;
    }

    public void saveConfig(StatsConfig config) {
        SharedPreferences.Editor edit = prefs.edit();

        // Clearing first means a null config, or one without echo config, leaves no keys behind,
        // so the next load gets all the defaults. The usage sharing flag held in the same
        // preferences is written back, so it is kept.
        boolean usageSharingEnabled = isUsageSharingEnabled();
        edit.clear();
        edit.putBoolean("pref_share_usage_statistics", usageSharingEnabled);

        if(config != null) {
            writeEchoConfig(config.getEchoConfig(), edit);
        }

        edit.commit();
    }

    /**
     * A null echoConfig writes nothing, so the cleared keys stay absent and read back as defaults.
     */
    private void writeEchoConfig(StatsConfig.EchoConfig echoConfig, SharedPreferences.Editor edit) {
        if(echoConfig != null) {
            edit.putBoolean("echo_active", echoConfig.isActive());
            edit.putString("echo_environment", echoConfig.getEnvironment());
            edit.putBoolean("echo_ess_enabled", echoConfig.isESSEnabled());
            edit.putBoolean("echo_ati_enabled", echoConfig.isATIEnabled());
            edit.putBoolean("echo_comscore_enabled", echoConfig.isComscoreEnabled());
            edit.putBoolean("echo_ati_release_destination_is_live", echoConfig.isATIReleaseDestinationLive());
        }
    }

    public StatsConfig loadConfig() {
        return new StatsConfig(readEchoConfig());
    }

    private StatsConfig.EchoConfig readEchoConfig() {
        String environment = readEnvironment();
        // Absent keys read as true for the active, ESS, ATI and comscore flags and as false for
        // the ATI release destination, so with nothing saved the echo config is active with all
        // three services on.
        boolean active = prefs.getBoolean("echo_active", true);
        boolean essEnabled = prefs.getBoolean("echo_ess_enabled", true);
        boolean atiEnabled = prefs.getBoolean("echo_ati_enabled", true);
        boolean comscoreEnabled = prefs.getBoolean("echo_comscore_enabled", true);
        boolean atiReleaseDestinationLive = prefs.getBoolean("echo_ati_release_destination_is_live", false);
        return new StatsConfig.EchoConfig(active, environment, essEnabled, atiEnabled, comscoreEnabled, atiReleaseDestinationLive);
    }

    public String readEnvironment() {
        String defaultEnvironment = context.getString(R.string.echo_default_environment);
        return prefs.getString("echo_environment", defaultEnvironment);
    }

    public boolean isUsageSharingEnabled() {
        return prefs.getBoolean("pref_share_usage_statistics", true);
    }

    /**
     * apply queues the disk write but updates the in-memory preferences at once, so the reload
     * that follows already sees the new value.
     */
    public void setUsageSharingEnabled(boolean enabled) {
        prefs.edit().putBoolean("pref_share_usage_statistics", enabled).apply();
        StatsReporter.getInstance(context).reload();
    }
}
