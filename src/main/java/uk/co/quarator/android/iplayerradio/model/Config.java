/*
 * Mirrors the config JSON: media sets, cache settings, Ion settings, promoted apps, an alarm
 * adjustment, stations with on-demand episodes turned off, web view URL settings, stats settings
 * and feature flags. Values are only read back through getters, and the boolean queries treat a
 * missing section as off or, for the station list, as no exclusions. The nested Stats, Echo and
 * Beacon types compare by value, so two stats settings can be checked for a change.
 */
package uk.co.quarator.android.iplayerradio.model;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.config.Ion;
import uk.co.quarator.android.iplayerradio.model.config.MediaSet;
import uk.co.quarator.android.iplayerradio.model.config.WebViewURLSettings;

/**
 * This class represents the config json.
 */
public class Config {

	/**
	 * defaultCacheMaxAge starts at this value, so it stays -1 unless something sets it.
	 */
	public static final int UNSET_MAX_AGE = -1;

	private MediaSet mediaSets;
	private int defaultCacheMaxAge = UNSET_MAX_AGE;
	/**
	 * Starts as a FileCacheConfig with both water marks at INVALID_WATERMARK rather than as null.
	 */
	private FileCacheConfig fileCache = new FileCacheConfig();
	private Ion ion;
	private List<PromotedApp> promotedApps;
    private long alarmAdjustInMilliseconds;
	
	private List<String> stationsWithAODEpisodesDisabled;
	private List<WebViewURLSettings> webViewURLSettings;
	
	private Stats stats;
    private HockeyKit hockeykit;
    public Features features;
	
	public MediaSet getMediaSets() {
		return mediaSets;
	}

	public int getDefaultCacheMaxAge() { 
		return defaultCacheMaxAge;
	}
	
	public Ion getIon() {
		return ion;
	}
	
	public FileCacheConfig getFileCacheConfig() {
		return fileCache;
	}

	public List<PromotedApp> getPromotedApps() {
		return promotedApps;
	}

    public long getAlarmAdjustInMilliseconds() {
        return alarmAdjustInMilliseconds;
    }

    public List<String> getStationsWithAODEpisodesDisabled() {
    	return stationsWithAODEpisodesDisabled;
    }

    public List<WebViewURLSettings> getWebViewURLSettings() {
    	return webViewURLSettings;
    }
	
	public Stats getStats() {
		return stats;
	}

    /**
     * A missing hockeykit section counts as inactive.
     */
    public boolean isHockeykitActive() {
        return hockeykit != null && hockeykit.active;
    }

    /**
     * A missing features section turns this flag and showOnDemandWithoutMasterBrand off.
     */
    public boolean isFavouriteCountFeatureEnabled() {
        return features != null && features.favouritesCountEnabled;
    }

    public boolean shouldShowOnDemandWithoutMasterBrand() {
        return features != null && features.showOnDemandWithoutMasterBrand;
    }

    /**
     * A null list excludes no station; with the list ["a"], station "a" gives false and station
     * "b" gives true.
     */
    public boolean shouldShowOnDemandForStation(String stationId) {
        return stationsWithAODEpisodesDisabled == null || !stationsWithAODEpisodesDisabled.contains(stationId);
    }

    public static class HockeyKit {
        private boolean active;
    }

    public static class Features {
        boolean favouritesCountEnabled;
        boolean showOnDemandWithoutMasterBrand;
    }

    public static class Stats {

		private Echo echo;
		private Beacon beacon;

		public Stats() { }
		
		public Stats(Echo echo, Beacon beacon) {
			this.echo = echo;
			this.beacon = beacon;
		}

		public Echo getEcho() {
			return echo;
		}

		public Beacon getBeacon() {
			return beacon;
		}

		/**
		 * Matches only when other is non-null and each of echo and beacon agree: both null, or
		 * this side's sameAs the other side's value.
		 */
		public boolean sameAs(Stats other) {	
			return (other != null && echoSame(other.getEcho()) && beaconSame(other.getBeacon()));
		}
		private boolean beaconSame(Beacon other) {
			return (this.beacon == null) ? (other == null) : this.beacon.sameAs(other);
		}

		private boolean echoSame(Echo other) {
			return (this.echo == null) ? (other == null) : this.echo.sameAs(other);
		}

		public static class Beacon {

			private boolean active;
			private String environment;

			public Beacon() {}

			public Beacon(boolean active, String environment)
			{
				this.active = active;
				this.environment = environment;
			}

			public boolean isActive() { return active; }
			/**
			 * Two beacons match when the other is non-null and both the active flag and the
			 * environment string are equal.
			 */
			public boolean sameAs(Beacon other) {			
				return other != null && active == other.isActive() && environment.equals(other.getEnvironment());
			}
			public String getEnvironment() { return environment; }
		}

		public static class Echo {

			private boolean active;
			private String environment;

			public Echo() {}

			public Echo(boolean active, String environment) {
				this.active = active;
				this.environment = environment;
			}

			public boolean isActive() { return active; }
			/**
			 * Same rule as Beacon.sameAs: non-null other, equal active flag and equal environment.
			 */
			public boolean sameAs(Echo other) {			
				return other != null && active == other.isActive() && environment.equals(other.getEnvironment());
			}
			public String getEnvironment() { return environment; }
		}		
	}
	
	/**
	 * One promoted app entry, exposing its title, package name, interstitial url and action name
	 * through getters only.
	 */
	public class PromotedApp {
		private String actionName;
		private String interstitialUrl;
		private String packageName;
		private String title;

        public String getTitle() {
			return title;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getInterstitialUrl() {
			return interstitialUrl;
		}

		public String getActionName() {
			return actionName;
		}
	}
}
