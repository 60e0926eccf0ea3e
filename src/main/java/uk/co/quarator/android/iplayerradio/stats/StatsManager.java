/*
 * Fans analytics events out to a list of trackers built from the stats configuration, behind one
 * shared instance. The private getInstance creates the instance once, reads the persisted
 * configuration and builds one tracker for each active Echo or Beacon section. Later calls only
 * swap in the new factory and persister. updateStats persists a changed configuration and rebuilds
 * the trackers, invalidating the old ones first. Each track and media method is synchronized on
 * the instance, checks the persister's sharing flag and forwards to every non-null tracker, so
 * nothing is sent while sharing is off.
 */
package uk.co.quarator.android.iplayerradio.stats;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.accessibility.AccessibilityHelper;
import uk.co.quarator.android.iplayerradio.model.Config;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.IstatsUpdater;
import uk.co.quarator.android.iplayerradio.util.Log;

public class StatsManager {
	private static final String TAG = StatsManager.class.getSimpleName();
	/**
	 * Shared instance; it stays null until the first getInstance call, and invalidateForTest sets
	 * it back to null.
	 */
	private static StatsManager mStatsManager = null;
	/**
	 * Static, so it is shared by every caller. Only getInstance(Context) sets it, so if the
	 * instance was obtained only through getInstanceForTest it may still be null, and trackView
	 * then adds no screen reader label.
	 */
	private static AccessibilityHelper mAccessibilityHelper;

	/**
	 * updateTrackers rebuilds this list wholesale; it holds at most two trackers, Echo first and
	 * then Beacon.
	 */
	private Collection<IStatsTracker> mTrackers = new ArrayList<IStatsTracker>();
	private IStatsTrackerFactory mStatsTrackerFactory;
	private IStatsPersister mStatsPersister;

	private StatsManager() {}
	
	/**
	 * Each call refreshes the accessibility helper and creates a new factory and persister from
	 * the context. On an existing instance these replace the stored ones, but the trackers are not
	 * rebuilt.
	 */
	public static StatsManager getInstance(Context context) {
		mAccessibilityHelper = AccessibilityHelper.getInstance(context);
		return getInstance(new ImplStatsTrackerFactory(context), new PersistStatsHelper(context));
	}

	public static StatsManager getInstanceForTest(IStatsTrackerFactory statsTrackerFactory, IStatsPersister statsPersister) {
		return getInstance(statsTrackerFactory, statsPersister);
	}

	/**
	 * On the first call the persister and factory must be assigned before updateTrackers runs,
	 * because updateTrackers uses the factory to build trackers from the persisted stats.
	 */
	private static StatsManager getInstance(IStatsTrackerFactory statsTrackerFactory, IStatsPersister statsPersister) {
		if (mStatsManager == null) {
			mStatsManager = new StatsManager();
			mStatsManager.mStatsPersister = statsPersister;
			mStatsManager.mStatsTrackerFactory = statsTrackerFactory;
			mStatsManager.updateTrackers(statsPersister.getPersistedStats());
		} else {
			mStatsManager.mStatsPersister = statsPersister;
			mStatsManager.mStatsTrackerFactory = statsTrackerFactory;
		}
		return mStatsManager;	
	}

	/**
	 * Trackers are rebuilt only when the incoming configuration differs from the persisted one
	 * according to sameAs, so sending the same configuration again keeps the current trackers and
	 * their state.
	 */
	public void updateStats(Config.Stats stats) {
		if (!mStatsPersister.getPersistedStats().sameAs(stats)) {
			mStatsPersister.persistStats(stats);
			updateTrackers(stats);
		}
	}

	synchronized private void updateTrackers(Config.Stats stats) {
		// Old trackers are invalidated before the list is cleared, so none is dropped without its
		// invalidate call.
		invalidateTrackers();
		mTrackers.clear();	
		// A null configuration leaves no trackers, and every forwarding method then does nothing.
		if (stats != null) {
			Config.Stats.Echo echo = stats.getEcho();
			Config.Stats.Beacon beacon = stats.getBeacon();
			// A section is used only when it is present and active; for example, an active Echo
			// with an inactive Beacon gives one tracker.
			if (echo != null && echo.isActive()) {
				IStatsTracker echoReporter = mStatsTrackerFactory.createStatsTracker(echo);
				mTrackers.add(echoReporter);
			}
			if (beacon != null && beacon.isActive()) {
				IStatsTracker beaconReporter = mStatsTrackerFactory.createStatsTracker(beacon);
				mTrackers.add(beaconReporter);
			}
		}
	}

	synchronized public void trackView(String screenName) {
		trackView(screenName, null);
	}

	synchronized public void trackView(String screenName, HashMap<String, String> labels) {
		if (isStatsSharingEnabled()) {

			// A null map is replaced with a new one, but a map passed in is modified in place, so
			// the caller sees the added screen reader entry.
			labels = labels == null ? new HashMap<String, String>(): labels;

			// Adds the helper's stat key, mapped to "true" or "false" for whether a screen reader
			// is active.
			if (mAccessibilityHelper != null)
				labels.put(mAccessibilityHelper.getStatKey(), String.valueOf(mAccessibilityHelper.isScreenReaderActive()));

			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackView(screenName, labels);
				}
			}
		}
	}

	/**
	 * Each overload is forwarded as it is, so trackers receive the same choice of overload, with
	 * or without labels.
	 */
	synchronized public void trackUserAction(String photoHeader, String contentType, String title) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackUserAction(photoHeader, contentType, title);
				}
			}
		}

	}

	synchronized public void trackUserAction(String photoHeader, String contentType, String title, HashMap<String, String> labels) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackUserAction(photoHeader, contentType, title, labels);
				}
			}
		}

	}

	/**
	 * Read-only view backed by the live list, so it reflects later rebuilds rather than being a
	 * snapshot.
	 */
	public Collection<IStatsTracker> getUnmodifiableTrackers() {
		return Collections.unmodifiableCollection(mTrackers);
	}

	synchronized private void invalidateTrackers() {
		for (IStatsTracker tracker: mTrackers) {
			if (tracker != null) {
				tracker.invalidate();
			}
		}
	}

	/**
	 * Rebuilds the trackers from the persisted configuration, invalidating the current ones,
	 * without changing what is persisted.
	 */
	public void resetTrackers() {
		final Config.Stats persistedStats = mStatsPersister.getPersistedStats();
		updateTrackers(persistedStats);
	}

	//for testing only
	synchronized public void invalidateForTest() {
		// Clears the trackers and the persister and drops the shared instance, so the next
		// getInstance builds a fresh one.
		invalidateTrackers();
		mTrackers.clear();
		mStatsPersister.invalidate();
		mStatsManager = null;
	}

	synchronized public void updateMediaSource(String episodePid, String versionPid, String serviceId, boolean isOnDemand, boolean isAudio, boolean isScheduled, boolean fromDownload, boolean isEpisode) {
		// The arguments are logged even when sharing is off; they are forwarded only when it is
		// on.
		Log.d(TAG, "updateMediaSource: ep " + episodePid + ", vp " + versionPid + ", si " + serviceId + ", od " + isOnDemand + ", au " + isAudio + ", sch " + isScheduled + ", dwn "+ fromDownload + ", ep "+ isEpisode);

		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.updateMediaSource(episodePid, versionPid, serviceId, isOnDemand, isAudio, isScheduled, fromDownload, isEpisode);
				}
			}
		}
	}

	/**
	 * Trackers receive the provider only while sharing is enabled; a provider set while sharing is
	 * disabled is not passed on later.
	 */
	synchronized public void setPositionProvider(IstatsUpdater.PositionProvider pp) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.setPositionProvider(pp);
				}
			}
		}
	}

	/**
	 * Each AV event method comes in a position-only form and a form with extra labels, and both
	 * forms check the sharing flag and skip null entries.
	 */
	synchronized public void trackAVPlayInitiated(int position) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVPlayInitiated(position);
				}
			}
		}

	}

	synchronized public void trackAVPlayInitiated(int position, HashMap<String, String> labels) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVPlayInitiated(position, labels);
				}
			}
		}

	}

	synchronized public void trackAVBufferEvent(int position) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVBufferEvent(position);
				}
			}
		}

	}

	synchronized public void trackAVBufferEvent(int position, HashMap<String, String> labels) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVBufferEvent(position, labels);
				}
			}
		}

	}

	synchronized public void trackAVPlayEvent(int position) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVPlayEvent(position);
				}
			}
		}

	}

	synchronized public void trackAVPlayEvent(int position, HashMap<String, String> labels) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVPlayEvent(position, labels);
				}
			}
		}

	}

	synchronized public void trackAVResumeEvent(int position) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVResumeEvent(position);
				}
			}
		}

	}

	synchronized public void trackAVResumeEvent(int position, HashMap<String, String> labels) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVResumeEvent(position, labels);
				}
			}
		}

	}

	synchronized public void trackAVStopEvent(int position) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVStopEvent(position);
				}
			}
		}

	}

	synchronized public void trackAVStopEvent(int position, HashMap<String, String> labels) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVStopEvent(position, labels);
				}
			}
		}

	}

	synchronized public void trackAVPauseEvent(int position) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVPauseEvent(position);
				}
			}
		}

	}

	synchronized public void trackAVPauseEvent(int position, HashMap<String, String> labels) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVPauseEvent(position, labels);
				}
			}
		}

	}

	/**
	 * Passes both the position before the seek and the new position on unchanged.
	 */
	synchronized public void trackAVSeekEvent(int position, int newPosition) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVSeekEvent(position, newPosition);
				}
			}
		}

	}

	synchronized public void trackAVSeekEvent(int position, int newPosition, HashMap<String, String> labels) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVSeekEvent(position, newPosition, labels);
				}
			}
		}

	}

	synchronized public void trackAVEndEvent(int position) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVEndEvent(position);
				}
			}
		}

	}

	synchronized public void trackAVEndEvent(int position, HashMap<String, String> labels) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVEndEvent(position, labels);
				}
			}
		}

	}

	synchronized public void trackAVError(int position, String errorMessage) {
		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.trackAVError(position, errorMessage);
				}
			}
		}

	}

	synchronized public void setDuration(int length) {
		Log.d(TAG, "setDuration: " + length);

		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.setDuration(length);
				}
			}
		}
	}

	/**
	 * The labels map is passed on unchanged, including null; unlike trackView, this method adds no
	 * screen reader label.
	 */
	synchronized public void appForegroundedEvent(HashMap<String, String> labels) {
		Log.d(TAG, "appForegroundedEvent");

		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.appForegroundedEvent(labels);
				}
			}
		}
	}

	synchronized public void appBackgroundedEvent(HashMap<String, String> labels) {
		Log.d(TAG, "appBackgroundedEvent");

		if (isStatsSharingEnabled()) {
			for (IStatsTracker tracker: mTrackers) {
				if (tracker != null) {
					tracker.appBackgroundedEvent(labels);
				}
			}
		}
	}

	/**
	 * Read from the persister on every call, so a change to the setting applies to the next event
	 * without rebuilding trackers.
	 */
	public boolean isStatsSharingEnabled() {
		return mStatsPersister.isStatsSharingEnabled();
	}

}
