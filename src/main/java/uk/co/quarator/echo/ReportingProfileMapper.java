/*
 * Turns a reporting profile into config overrides: DISABLED gives only enabled=false, while every
 * other profile, including null, gives an empty map so the defaults stand.
 */
package uk.co.quarator.echo;

import java.util.HashMap;

import uk.co.quarator.echo.enums.ReportingProfile;

/**
 * The config values that a reporting profile lays over the defaults.
 */
final class ReportingProfileMapper {

    private ReportingProfileMapper() {
    }

    static HashMap<String, String> configFor(ReportingProfile profile) {
        HashMap<String, String> config = new HashMap<String, String>();

        if (profile == ReportingProfile.DISABLED) {
            config.put("enabled", "false");
        }

        return config;
    }
}
