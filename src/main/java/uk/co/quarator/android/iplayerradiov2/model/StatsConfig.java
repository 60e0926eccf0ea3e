package uk.co.quarator.android.iplayerradiov2.model;

/**
 * This class provides a POJO to represent the configuration
 * of our 3rd-party analytics/statistics solutions etc.
 * Calling code can use 'sameAs(other)' to compare two configurations.
 */
public class StatsConfig {

    public static class EchoConfig {
        private boolean active;
        private String environment;
        private boolean essEnabled;
        private boolean atiEnabled;
        private boolean comscoreEnabled;
        private boolean atiReleaseDestinationIsLive;

        public EchoConfig(final boolean active,
                          final String environment,
                          final boolean essEnabled,
                          final boolean atiEnabled,
                          final boolean comscoreEnabled,
                          final boolean atiReleaseDestinationIsLive) {
            this.active = active;
            this.environment = environment;
            this.essEnabled = essEnabled;
            this.atiEnabled = atiEnabled;
            this.comscoreEnabled = comscoreEnabled;
            this.atiReleaseDestinationIsLive = atiReleaseDestinationIsLive;
        }

        public boolean isActive() { return active; }

        /**
         * Compares only active, environment and ESS; the ATI and comScore flags are ignored.
         * Throws NullPointerException if other or this environment is null.
         */
        public boolean sameAs(final EchoConfig other) {
            return (this.active == other.isActive()) &&
                   (environment.equals(other.getEnvironment())) &&
                   (this.essEnabled == other.essEnabled);
        }

        public String getEnvironment() { return environment; }

        public boolean isESSEnabled() { return essEnabled; }

        public void setESSEnabled(final boolean essEnabled) { this.essEnabled = essEnabled; }

        public boolean isATIEnabled() { return atiEnabled; }

        public void setATIEnabled(final boolean atiEnabled) { this.atiEnabled = atiEnabled; }

        public boolean isComscoreEnabled() { return comscoreEnabled; }

        public void setComscoreEnabled(final boolean comscoreEnabled) { this.comscoreEnabled = comscoreEnabled; }

        public boolean isATIReleaseDestinationLive() { return atiReleaseDestinationIsLive; }

        public void setATIReleaseDestinationIsLive(boolean releaseDestinationIsLive) { atiReleaseDestinationIsLive = releaseDestinationIsLive; }
    }

    private EchoConfig echoConfig;

    /**
     * Leaves echoConfig null, which sameAs treats as equal only to another null config.
     */
    public StatsConfig() {
        super();
    }

    public StatsConfig(final EchoConfig echoConfig) {
        this.echoConfig = echoConfig;
    }

    public EchoConfig getEchoConfig() { return echoConfig; }

    /**
     * Two absent echo configs count as the same; a present one against null fails inside sameAs.
     */
    private boolean echoSame(final EchoConfig testAgainst) {
        if (echoConfig == null) {
            return testAgainst == null;
        }
        return echoConfig.sameAs(testAgainst);
    }

    
    /**
     * Tests whether this StatsConfig object has same values as
     * the one under test
     * @param testAgainst other {@code StatsConfig} object
     * @return false when the other object is null or its echo config differs
     *         in active state, environment or ESS setting, otherwise true
     */
    public boolean sameAs(final StatsConfig testAgainst) {
        if (testAgainst == null) {
            return false;
        }
        return echoSame(testAgainst.getEchoConfig());
    }
}
