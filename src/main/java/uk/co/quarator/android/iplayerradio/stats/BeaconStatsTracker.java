/*
 * Sends page views and user actions directly to a beacon wrapper built from the configured
 * environment. Playback events go to an IstatsUpdater, which exists only while a position provider
 * is set. updateMediaSource must run before setPositionProvider, because the updater is built from
 * the audio session and duration held at that moment. When there is no updater, each playback
 * event is dropped. Stop, pause, seek, end and error send one report and stop the updater, while
 * play and resume start it again.
 */
package uk.co.quarator.android.iplayerradio.stats;

import android.content.Context;

import bbc.beacon.android.IStatsAvSession;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.model.Config;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.IstatsUpdater;

/*
 * Send iStats beacons using the iStats API.
 */
public class BeaconStatsTracker implements IStatsTracker {

	/**
	 * Default environment that PersistStatsHelper returns when no beacon environment has been
	 * stored.
	 */
	public static final String DEFAULT_BEACON_ENVIRONMENT = "bbc";
	
	Context mAppContext;
	BBCBeaconWrapper mBeaconWrapper;
	
	/**
	 * Provider given by the player; while it is non-null, an updater built from it exists.
	 */
	IstatsUpdater.PositionProvider mPositionProvider;
	IStatsAvSession mIstatsAvSession;
	IstatsUpdater mIstatsUpdater;
	/**
	 * Duration is kept here so that an updater created later by setPositionProvider starts with
	 * the latest value rather than 0.
	 */
	int mDuration=0;

	/**
	 * The config's environment is passed on as it is, with no fallback to the default.
	 */
	public BeaconStatsTracker(final Context appContext, final Config.Stats.Beacon beaconConfig) {
		mAppContext = appContext;
		mBeaconWrapper = new BBCBeaconWrapper(mAppContext, beaconConfig.getEnvironment());
	}

	@Override
	public void trackView(String counterName) {
		mBeaconWrapper.trackPageView(counterName);
	}

	@Override
	public void trackView(String counterName, HashMap<String, String> labels) {
		mBeaconWrapper.trackPageViewWithCustomParameters(counterName, labels);
	}

	@Override
	public void trackUserAction(String counterName, String actionType, String actionName) {
		mBeaconWrapper.trackAction(counterName, actionType, actionName);
	}

	@Override
	public void trackUserAction(String counterName, String actionType, String actionName, HashMap<String, String> labels) {
		mBeaconWrapper.trackActionWithCustomParameters(counterName, actionType, actionName, labels);
	}

	/**
	 * Drops the wrapper, provider and updater, but keeps the session and duration; view and action
	 * calls dereference the wrapper, so they must not follow this.
	 */
	@Override
	public void invalidate() {
		mBeaconWrapper = null;
		mPositionProvider = null;
		mIstatsUpdater = null;
	}

	@Override
	public void updateMediaSource(String episodePid, String versionPid, String serviceId, boolean isOnDemand,
	        boolean isAudio, boolean isScheduled, boolean fromDownload, boolean isEpisode) {

		mIstatsAvSession = mBeaconWrapper.startNewAudioSession(episodePid, versionPid);
		
		// Live streams pass versionPid in both slots, while on-demand items pass episodePid and
		// versionPid. An existing updater keeps the session it was built with until
		// setPositionProvider is called again.
		if (isOnDemand) {
			mIstatsAvSession = mBeaconWrapper.startNewAudioSession(episodePid, versionPid);
		} else {
			mIstatsAvSession = mBeaconWrapper.startNewAudioSession(versionPid, versionPid);
		}
	

	}

	@Override
	public void setPositionProvider(IstatsUpdater.PositionProvider positionProvider) {
		// The previous updater is stopped before it is replaced or cleared.
		if (mIstatsUpdater != null) {
			mIstatsUpdater.stop();
		}
		mPositionProvider = positionProvider;
		if (mPositionProvider != null) {
			// Takes the current session, duration and wrapper, so a new session from
			// updateMediaSource only reaches the updater through another call here.
			mIstatsUpdater = new IstatsUpdater(mAppContext, mIstatsAvSession, mPositionProvider, mDuration, mBeaconWrapper);
		}
		else {
			mIstatsUpdater = null;
		}
	}

	@Override
	public void trackAVPlayInitiated(int position) {
		trackAVPlayInitiated(position, null);
	}

	@Override
	public void trackAVPlayInitiated(int position, HashMap<String, String> labels) {
		// Position and labels are ignored here and in every other playback method; the updater
		// reads the position from its provider.
		if (mIstatsUpdater != null) {
			mIstatsUpdater.trackPlayInitiated();
		}			
	}

	@Override
	public void trackAVBufferEvent(int position) {
		trackAVBufferEvent(position, null);
	}

	@Override
	public void trackAVBufferEvent(int position, HashMap<String, String> labels) {
		// A buffer event reports the open connection but leaves the updater in whatever running
		// state it was in.
		if (mIstatsUpdater != null) {
			mIstatsUpdater.trackOpenConnection();
		}
	}

	@Override
	public void trackAVPlayEvent(int position) {
		trackAVPlayEvent(position, null);
	}

	@Override
	public void trackAVPlayEvent(int position, HashMap<String, String> labels) {
		if (mIstatsUpdater != null) {
			mIstatsUpdater.start();
		}
	}

	@Override
	public void trackAVResumeEvent(int position) {
		trackAVResumeEvent(position, null);
	}

	@Override
	public void trackAVResumeEvent(int position, HashMap<String, String> labels) {
		if (mIstatsUpdater != null) {
			// Resume reports first, then restarts the periodic updates that pause or seek stopped.
			mIstatsUpdater.trackResume();
			mIstatsUpdater.start();
		}
	}

	@Override
	public void trackAVStopEvent(int position) {
		trackAVStopEvent(position, null);
	}

	@Override
	public void trackAVStopEvent(int position, HashMap<String, String> labels) {
		if (mIstatsUpdater != null) {
			mIstatsUpdater.trackClose();
			mIstatsUpdater.stop();
		}
	}

	@Override
	public void trackAVPauseEvent(int position) {
		trackAVPauseEvent(position, null);
	}

	@Override
	public void trackAVPauseEvent(int position, HashMap<String, String> labels) {
		if (mIstatsUpdater != null) {
			mIstatsUpdater.trackPause();
			mIstatsUpdater.stop();
		}
	}

	@Override
	public void trackAVSeekEvent(int fromSeconds, int toSeconds) {
		trackAVSeekEvent(fromSeconds, toSeconds, null);
	}
	
	@Override
	public void trackAVSeekEvent(int fromSeconds, int toSeconds, HashMap<String, String> labels) {
		if (mIstatsUpdater != null) {
			// Both ends of the seek are reported, then updates stop until a play or resume event
			// starts them again.
			mIstatsUpdater.trackScrub(fromSeconds, toSeconds);
			mIstatsUpdater.stop();
		}
	}

	@Override
	public void trackAVEndEvent(int position) {
		trackAVEndEvent(position, null);
	}

	@Override
	public void trackAVEndEvent(int position, HashMap<String, String> labels) {
		if (mIstatsUpdater != null) {
			mIstatsUpdater.trackEnd();
			mIstatsUpdater.stop();
		}
	}

	/**
	 * Foreground and background changes are not reported by this tracker.
	 */
	@Override
	public void appForegroundedEvent(HashMap<String, String> labels) {
	}

	@Override
	public void appBackgroundedEvent(HashMap<String, String> labels) {
	}

	@Override
	public void trackAVError(int position, String error) {
		if (mIstatsUpdater != null) {
			mIstatsUpdater.trackError();
			mIstatsUpdater.stop();
		}
	}

	/**
	 * Stores the duration for future updaters and pushes it to the current one, so it can be
	 * called before or after setPositionProvider.
	 */
	@Override
	public void setDuration(int duration) {
		mDuration = duration;
		if (mIstatsUpdater != null) {
			mIstatsUpdater.updateDuration(duration);
		}
	}

}
