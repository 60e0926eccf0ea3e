/*
 * Wraps one static beacon object shared by every instance. The first constructor builds it from
 * the app's beacon name and package version; later constructors only reapply the environment. Each
 * track method logs its arguments at debug level, forwards them unchanged to the beacon and
 * catches any Exception, so a failing or absent beacon never reaches the caller and shows only in
 * the error log. Session-based methods take the IStatsAvSession returned by startNewAudioSession.
 * resetBeacon clears the shared object so the next constructor builds a fresh one.
 */
package uk.co.quarator.android.iplayerradio.stats;

import android.content.Context;
import android.content.pm.PackageManager;

import bbc.beacon.android.BBCBeacon;
import bbc.beacon.android.BBCBeaconFactory;
import bbc.beacon.android.IStatsAvSession;

import java.util.Map;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.util.Log;

public class BBCBeaconWrapper {
	private static final String TAG = BBCBeaconWrapper.class.getName();
	/**
	 * Static, so one beacon serves all wrappers. It stays null if creation throws, and any later
	 * forwarding call then throws NullPointerException inside its own try block, where it is
	 * caught and logged.
	 */
	private static BBCBeacon bbcBeacon;
	
	public BBCBeaconWrapper(Context context, String memoryCounterEnvironment) {

		// Creation happens only while the shared field is null, so a second wrapper reuses the
		// first beacon and the version name it was built with.
		if (bbcBeacon == null) {
			final String beaconName = context.getString(R.string.beacon_app_name);
			// Stays empty if the package lookup fails, so the beacon is still created, just with
			// an empty version.
			String versionName = "";
			try {
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "Couldn't get version name", e);
			}
			Log.d(TAG, "istats: creating beacon for " + beaconName + ", v" + versionName);

			try {
				// Any exception from the factory is logged and leaves the field null instead of
				// failing the constructor.
				bbcBeacon = new BBCBeaconFactory().makeBeacon(context, beaconName, versionName);
			} catch (Exception e) {
				Log.e(TAG, "beacon threw exception", e);
			}
		}

		// Runs on every construction, so a later wrapper can change the environment of the shared
		// beacon.
		setBeaconEnvironment(memoryCounterEnvironment);
		
	}
	

	public void setBeaconEnvironment(String environment) {
		try {
			// Null or empty strings are ignored and leave the beacon's environment as it was; any
			// other value is passed through as a non-live environment.
			if (environment != null && environment.length() > 0) {
				final String bbcBeaconEnvironment = environment;
				
				bbcBeacon.setNonLiveEnvironment(bbcBeaconEnvironment);
			}
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
		
	}
	
	/**
	 * Returns null when the beacon throws; the non-null result is what every session-taking method
	 * below expects as its first argument.
	 */
	public IStatsAvSession startNewAudioSession(String episodePid, String versionPid) {
		Log.d(TAG, "istatsav: start new audio session, episodePid=" + episodePid + " versionPid=" + versionPid);
		IStatsAvSession page = null;
		try {
			page = bbcBeacon.startNewAudioSession(episodePid, versionPid);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
		return page;
	}
	
	/**
	 * Logs, then forwards the three strings; a beacon failure is swallowed, so callers get no sign
	 * the action was not sent.
	 */
	public void trackAction(String counterName, String actionType, String actionName) {
		Log.d(TAG, "istats: track action: counterName=" + counterName +
					", actionType=" + actionType + ", actionName=" + actionName);
		try {
			bbcBeacon.trackAction(counterName, actionType, actionName);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}
		
	/**
	 * Same as trackAction with a map passed through as is; the map's toString text appears in the
	 * debug log.
	 */
	public void trackActionWithCustomParameters(String counterName, String actionType, String actionName, Map<String, String> customParameters) {
		Log.d(TAG, "istats: track action with params: counterName=" + counterName +
					", actionType=" + actionType + ", actionName=" + actionName + ", custom parameters=" + customParameters);
		try {
			bbcBeacon.trackActionWithCustomParameters(counterName, actionType, actionName, customParameters);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}

	/**
	 * Closes a session with the subtitle flag, playlist time, asset time, position and duration,
	 * all in whole seconds.
	 */
	public void trackClose(IStatsAvSession istatsAvSession, boolean isUsingSubtitles, int playlistTimeSeconds, int assetTimeSeconds, int currentPositionSeconds, int durationSeconds) {
		Log.d(TAG, "istatsav: track close: playlistTime=" + playlistTimeSeconds + ", assetTime=" + assetTimeSeconds + ", currentPosition=" + currentPositionSeconds + ", duration=" + durationSeconds);
		try {
			bbcBeacon.trackClose(istatsAvSession, isUsingSubtitles, playlistTimeSeconds, assetTimeSeconds, currentPositionSeconds, durationSeconds);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}
		
	/**
	 * Same arguments as trackClose plus a custom-parameter map, forwarded in the same order.
	 */
	public void trackCloseWithCustomParameters(IStatsAvSession istatsAvSession, boolean isUsingSubtitles,
			int playlistTimeSeconds, int assetTimeSeconds, int currentPositionSeconds, int durationSeconds, Map<String, String> customParameters) {
		Log.d(TAG, "istatsav: track close with params: playlistTime=" + playlistTimeSeconds + ", assetTime=" + assetTimeSeconds +
				", currentPosition=" + currentPositionSeconds + ", duration=" + durationSeconds + ", custom parameters=" + customParameters);
		try {	
			bbcBeacon.trackCloseWithCustomParameters(istatsAvSession, isUsingSubtitles, playlistTimeSeconds, assetTimeSeconds, currentPositionSeconds, durationSeconds, customParameters);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}
	
	/**
	 * Unlike trackClose there is no duration here; the last number is the current position.
	 */
	public void trackEnd(IStatsAvSession istatsAvSession, boolean isUsingSubtitles, int playlistTimeSeconds, int assetTimeSeconds, int currentPositionSeconds) {
		Log.d(TAG, "istatsav: track end: playlistTime=" + playlistTimeSeconds + ", assetTime=" + assetTimeSeconds + ", currentPosition=" + currentPositionSeconds);
		try {
			bbcBeacon.trackEnd(istatsAvSession, isUsingSubtitles, playlistTimeSeconds, assetTimeSeconds, currentPositionSeconds);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}

	/**
	 * The fifth argument is durationSeconds, where trackEnd takes the current position; it is
	 * forwarded in that slot unchanged.
	 */
	public void trackEndWithCustomParameters(IStatsAvSession istatsAvSession, boolean isUsingSubtitles, int playlistTimeSeconds, int assetTimeSeconds, int durationSeconds, Map<String, String> customParameters) {
		Log.d(TAG, "istatsav: track end with params: playlistTime=" + playlistTimeSeconds + ", assetTime=" + assetTimeSeconds + ", durationSeconds=" + durationSeconds + ", custom parameters=" + customParameters);
		try {
			bbcBeacon.trackEndWithCustomParameters(istatsAvSession, isUsingSubtitles, playlistTimeSeconds, assetTimeSeconds, durationSeconds, customParameters);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}

	public void trackError(IStatsAvSession istatsAvSession, String error) {
		// The debug log leaves out the error text; only the beacon receives it.
		Log.d(TAG, "istatsav: track error");
		try {
			bbcBeacon.trackError(istatsAvSession, error);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}

	public void trackErrorWithCustomParameters(IStatsAvSession istatsAvSession, String error, Map<String, String> customParameters) {
		// Logs only the map, not the error text.
		Log.d(TAG, "istatsav: track error with params:" + customParameters);
		try {
			bbcBeacon.trackErrorWithCustomParameters(istatsAvSession, error, customParameters);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}

	/**
	 * Takes only the session; no timing values are sent.
	 */
	public void trackOpenConnection(IStatsAvSession istatsAvSession) {
		Log.d(TAG, "istatsav: open connection");
		try {
			bbcBeacon.trackOpenConnection(istatsAvSession);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}

	/**
	 * Adds a custom-parameter map to the bare connection event.
	 */
	public void trackOpenConnectionWithCustomParameters(IStatsAvSession istatsAvSession, Map<String, String> customParameters) {
		Log.d(TAG, "istatsav: open connection with params:" + customParameters);
		try {
			bbcBeacon.trackOpenConnectionWithCustomParameters(istatsAvSession, customParameters);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}

	/**
	 * Records a page view against a counter name and needs no session.
	 */
	public void trackPageView(String counterName) {
		Log.d(TAG, "istats: track page view: counterName=" + counterName);
		try {
			bbcBeacon.trackPageView(counterName);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}

	/**
	 * Page view with extra parameters, logged with the counter name and the map.
	 */
	public void trackPageViewWithCustomParameters(String counterName, Map<String, String> customParameters) {
		Log.d(TAG, "istats: track page view with params: counterName=" + counterName + ", custom parameters=" + customParameters);
		try {
			bbcBeacon.trackPageViewWithCustomParameters(counterName, customParameters);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}

	/**
	 * Pause sends playlist time, asset time and position, but no subtitle flag or duration.
	 */
	public void trackPause(IStatsAvSession istatsAvSession, int playlistTimeSeconds, int assetTimeSeconds, int currentPositionSeconds) {
		Log.d(TAG, "istatsav: track pause: playlistTime=" + playlistTimeSeconds + ", assetTime=" + assetTimeSeconds + ", currentPosition=" + currentPositionSeconds);
		try {
			bbcBeacon.trackPause(istatsAvSession, playlistTimeSeconds, assetTimeSeconds, currentPositionSeconds);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}

	public void trackPauseWithCustomParameters(IStatsAvSession istatsAvSession, int playlistTimeSeconds, int assetTimeSeconds, int currentPositionSeconds, Map<String, String> customParameters) {
		// Logs with the same "track pause" prefix as trackPause, told apart only by the appended
		// custom parameters.
		Log.d(TAG, "istatsav: track pause: playlistTime=" + playlistTimeSeconds + ", assetTime=" + assetTimeSeconds + ", currentPosition=" + currentPositionSeconds + ", custom parameters=" + customParameters);
		try {
			bbcBeacon.trackPauseWithCustomParameters(istatsAvSession, playlistTimeSeconds, assetTimeSeconds, currentPositionSeconds, customParameters);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}
		
	/**
	 * Marks the start of playback for a session, with no timing values.
	 */
	public void trackPlayInitiated(IStatsAvSession istatsAvSession) {
		Log.d(TAG, "istatsav: track play initiated");
		try {
			bbcBeacon.trackPlayInitiated(istatsAvSession);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}
		
	/**
	 * Play-initiated event with a custom-parameter map.
	 */
	public void trackPlayInitiatedWithCustomParameters(IStatsAvSession istatsAvSession, Map<String,String> customParameters) {
		Log.d(TAG, "istatsav: track play initiated with params: " + customParameters);
		try {
			bbcBeacon.trackPlayInitiatedWithCustomParameters(istatsAvSession, customParameters);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}

	/**
	 * Takes the same arguments in the same order as trackPause.
	 */
	public void trackResume(IStatsAvSession istatsAvSession, int playlistTimeSeconds, int assetTimeSeconds, int currentPositionSeconds) {
		Log.d(TAG, "istatsav: track resume: playlistTime=" + playlistTimeSeconds + ", assetTime=" + assetTimeSeconds + ", currentPosition=" + currentPositionSeconds);
		try {
			bbcBeacon.trackResume(istatsAvSession, playlistTimeSeconds, assetTimeSeconds, currentPositionSeconds);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}
	
	/**
	 * Resume with a custom-parameter map appended.
	 */
	public void trackResumeWithCustomParameters(IStatsAvSession istatsAvSession, int playlistTimeSeconds, int assetTimeSeconds, int currentPositionSeconds, Map<String, String> customParameters) {
		Log.d(TAG, "istatsav: track resume with params: playlistTime=" + playlistTimeSeconds + ", assetTime=" + assetTimeSeconds + ", currentPosition=" + currentPositionSeconds + ", custom parameters=" + customParameters);
		try {
			bbcBeacon.trackResumeWithCustomParameters(istatsAvSession, playlistTimeSeconds, assetTimeSeconds, currentPositionSeconds, customParameters);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}

	/**
	 * Sends the start and end positions of a seek, in seconds.
	 */
	public void trackScrub(IStatsAvSession istatsAvSession, int fromSeconds, int toSeconds) {
		Log.d(TAG, "istatsav: track scrub: from " + fromSeconds + " to " + toSeconds);
		try {
			bbcBeacon.trackScrub(istatsAvSession, fromSeconds, toSeconds);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}

	/**
	 * Seek event with a custom-parameter map appended.
	 */
	public void trackScrubWithCustomParameters(IStatsAvSession istatsAvSession, int fromSeconds, int toSeconds, Map<String, String> customParameters) {
		Log.d(TAG, "istatsav: track scrub with params: from " + fromSeconds + " to " + toSeconds + ", custom parameters=" + customParameters);
		try {
			bbcBeacon.trackScrubWithCustomParameters(istatsAvSession, fromSeconds, toSeconds, customParameters);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}

	/**
	 * Carries the same six values as trackClose, in the same order.
	 */
	public void trackPlaying(IStatsAvSession istatsAvSession, boolean isUsingSubtitles, int playlistTimeSeconds, int assetTimeSeconds, int currentPositionSeconds, int durationSeconds) {
		Log.d(TAG, "istatsav: track playing: playlistTime=" + playlistTimeSeconds + ", assetTime=" + assetTimeSeconds + ", currentPosition=" + currentPositionSeconds + ", duration=" + durationSeconds);
		try {
			bbcBeacon.trackPlaying(istatsAvSession, isUsingSubtitles, playlistTimeSeconds, assetTimeSeconds, currentPositionSeconds, durationSeconds);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}
		
	/**
	 * Playing event with a custom-parameter map as the last argument.
	 */
	public void trackPlayingWithCustomParameters(IStatsAvSession istatsAvSession, boolean isUsingSubtitles, int playlistTimeSeconds, int assetTimeSeconds, int currentPositionSeconds, int durationSeconds, Map<String, String> customParameters) {
		Log.d(TAG, "istatsav: track playing with params: playlistTime=" + playlistTimeSeconds + ", assetTime=" + assetTimeSeconds +
				", currentPosition=" + currentPositionSeconds + ", duration=" + durationSeconds + ", custom parameters=" + customParameters);
		try {
			bbcBeacon.trackPlayingWithCustomParameters(istatsAvSession, isUsingSubtitles, playlistTimeSeconds, assetTimeSeconds, currentPositionSeconds, durationSeconds, customParameters);
		} catch (Exception e) {
			Log.e(TAG, "beacon threw exception", e);
		}
	}
	

	/**
	 * Drops the shared beacon so that the next wrapper created makes a new one.
	 */
	public void resetBeacon() {
		// Since the field is static, this affects every wrapper: until a new wrapper is
		// constructed, each track call fails inside its try block and is only logged.
		bbcBeacon = null;	
	}	

	
}
