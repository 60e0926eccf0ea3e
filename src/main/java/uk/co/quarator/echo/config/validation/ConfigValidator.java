/*
 * Merges the comScore, RUM and Spring delegates' defaults into one map, and runs each delegate's
 * check over a single config. Defaults are merged in that order, so on a shared key the later
 * delegate's default wins.
 */
package uk.co.quarator.echo.config.validation;

import java.util.HashMap;

import uk.co.quarator.echo.delegate.comscore.ComScoreDelegate;
import uk.co.quarator.echo.delegate.rum.RumDelegate;
import uk.co.quarator.echo.delegate.spring.SpringDelegate;
import uk.co.quarator.echo.util.EchoDebug;

/**
 * Checks the config of each delegate that DefaultDelegateFactory may create, and supplies their
 * defaults so that a config built on them validates.
 */
public final class ConfigValidator {

    private ConfigValidator() {
    }

    public static HashMap<String, String> defaultConfig() {
        HashMap<String, String> config = new HashMap<String, String>();
        config.putAll(ComScoreDelegate.getDefaultConfig());
        config.putAll(RumDelegate.getDefaultConfig());
        config.putAll(SpringDelegate.getDefaultConfig());
        return config;
    }

    /**
     * Every delegate's check runs, so each problem is reported; in debug mode the first one throws.
     */
    public static boolean isValid(HashMap<String, String> config) {
        // The debug flag is read once, so all three checks see the same value.
        boolean debug = EchoDebug.debugEnabled;
        boolean valid = ComScoreDelegate.validateConfig(config, debug);
        valid &= RumDelegate.validateConfig(config, debug);
        valid &= SpringDelegate.validateConfig(config, debug);
        return valid;
    }
}
