/*
 * Maps the app's view, action and playback callbacks onto an EchoClient. The constructor builds
 * the client from the configured environment and two string resources, with RUM switched off. The
 * last page view is remembered so that a user action can first emit a view when its counter
 * differs. updateMediaSource builds a Media for the current item, hands it to the client and keeps
 * it so it can be re-attached after a stop. Positions arrive in seconds and are converted to
 * milliseconds, and invalidate drops the client, so no other call may follow it.
 */
package uk.co.quarator.android.iplayerradio.stats;

import android.content.Context;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.model.Config;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.IstatsUpdater;
import uk.co.quarator.echo.EchoClient;
import uk.co.quarator.echo.Media;
import uk.co.quarator.echo.enumerations.ApplicationType;
import uk.co.quarator.echo.enumerations.MediaAvType;
import uk.co.quarator.echo.enumerations.MediaConsumptionMode;
import uk.co.quarator.echo.enumerations.MediaRetrievalType;
import uk.co.quarator.echo.enumerations.MediaScheduleMode;
import uk.co.quarator.echo.enumerations.PIPsType;

public class EchoStatsTracker implements IStatsTracker {

	/**
	 * Counter name given to the EchoClient constructor as its starting view.
	 */
	private static final String START_COUNTER_NAME = "radio.start.page";
	/**
	 * Used by checkCounterName when an action has no counter name and no view has been tracked
	 * yet.
	 */
	private static final String UNKNOWN_COUNTER_NAME = "radio.unknown.page";

	private static final String TAG = EchoStatsTracker.class.getSimpleName();

	private static final String RUM_DISABLED_VALUE = "false";

	public static final String DEFAULT_ECHO_ENVIRONMENT = "bbc";
	
	EchoClient mEchoClient;

	private Media mMedia;

	/**
	 * Counter name of the most recent view sent; it is null before the first view and after
	 * invalidate.
	 */
	private String mLastViewTrack = null;


	public EchoStatsTracker(Context appContext, Config.Stats.Echo echoConfig) {
		String echoEnvironment = DEFAULT_ECHO_ENVIRONMENT;
		// A null or empty configured environment leaves the default in place.
		if ((echoConfig.getEnvironment() != null) && echoConfig.getEnvironment().length() > 0) {
			echoEnvironment = echoConfig.getEnvironment();
		}
		String echoCsUrl = appContext.getString(R.string.echo_cs_url);

		// Starts from the library's default settings and overrides only the site, URL and RUM
		// keys.
		HashMap<String, String> pars = EchoClient.getDefaultConfig();

		if ((echoEnvironment != null) && (echoEnvironment.length() > 0)) {
			pars.put("comscore.site", echoEnvironment);
		}
		
		// The URL key is only overridden when the string resource is non-empty.
		if ((echoCsUrl != null) && (echoCsUrl.length() > 0)) {
			pars.put("comscore.url", echoCsUrl);
		}
		
		// disable RUM
		pars.put("rum.enabled", RUM_DISABLED_VALUE);

		String appName = appContext.getString(R.string.echo_app_name);
		mEchoClient = new EchoClient(appName, ApplicationType.MOBILE_APP, START_COUNTER_NAME, appContext, pars);

	}

	@Override
	public void trackView(String counterName) {
		mEchoClient.viewEvent(counterName, null);
		mLastViewTrack = counterName;
	}

	@Override
	public void trackView(String counterName, HashMap<String, String> labels) {
		mEchoClient.viewEvent(counterName, labels);
		mLastViewTrack = counterName;
	}

	@Override
	public void trackUserAction(String counterName, String actionType, String actionName) {
		// The counter name is used only to decide whether to send a view first; userActionEvent
		// itself never receives it.
		checkCounterName(counterName);
		mEchoClient.userActionEvent(actionType, actionName, null);
	}
	
	@Override
	public void trackUserAction(String counterName, String actionType, String actionName, HashMap<String, String> labels) {
		// When the labels carry a "name" key, the view check is skipped entirely.
		if (labels == null || !labels.containsKey("name")) {
			checkCounterName(counterName);
		}

		mEchoClient.userActionEvent(actionType, actionName, labels);
	}

	/**
	 * Examples: given an empty name after a view "x", it returns without sending anything. Given
	 * an empty name with no view yet, it sends "radio.unknown.page". Given name "a" after view
	 * "a", nothing is sent. Given name "a" after view "b", it sends view "a", which then becomes
	 * the last view.
	 */
	private void checkCounterName(String counterName) {
		String countName = counterName;
		if ((countName == null) || (countName.length() <= 0)) {
			if ((mLastViewTrack != null) && (mLastViewTrack.length() > 0)) {
				return;
			} else {
				// no counter known yet, fall back to a placeholder view
				countName = UNKNOWN_COUNTER_NAME;
			}
		}

		if ((mLastViewTrack == null) || (mLastViewTrack.equals(countName) == false)) {
			trackView(countName);
		}
	}

	@Override
	public void invalidate() {
		// Sends a final end event at position 0 before the client reference is dropped.
		mEchoClient.avEndEvent(0L, null);
		mEchoClient = null;
		
		mLastViewTrack = null;
	}

	@Override
	public void updateMediaSource(String episodePid, String versionPid, String serviceId, boolean isOnDemand, boolean isAudio, boolean isScheduled, boolean fromDownload, boolean isEpisode) {
		// Each flag picks one of two enum values. The defaults describe a live, streamed,
		// unscheduled video clip.
		MediaAvType avType = MediaAvType.VIDEO;
		if (isAudio) {
			avType = MediaAvType.AUDIO;
		}

		MediaRetrievalType retrievalType = MediaRetrievalType.STREAM;
		if (fromDownload) {
			retrievalType = MediaRetrievalType.DOWNLOAD;
		}

		MediaConsumptionMode consumptionMode = MediaConsumptionMode.LIVE;
		if (isOnDemand) {
			consumptionMode = MediaConsumptionMode.ON_DEMAND;
		}

		PIPsType pipsType = PIPsType.CLIP;
		if (isEpisode) {
			pipsType = PIPsType.EPISODE;
		}

		MediaScheduleMode mediaScheduleMode = MediaScheduleMode.OFF;
		if (isScheduled) {
			mediaScheduleMode = MediaScheduleMode.ON;
		}

		Media media = null;

		// On-demand media is keyed by episodePid, with "nil" as the fifth argument. Live media is
		// keyed by serviceId in both the first and fifth slots and ignores episodePid. Live media
		// also gets length 0.
		if (isOnDemand) {
			media = new Media(episodePid, avType, pipsType, versionPid, "nil", consumptionMode, retrievalType);
			media.setScheduleMode(mediaScheduleMode);
		} else {
			media = new Media(serviceId, avType, pipsType, versionPid, serviceId, consumptionMode, retrievalType);
			media.setScheduleMode(mediaScheduleMode);
			media.setLength(0L);
		}
		
		// Kept so that trackAVStopEvent can hand the same media back to the client.
		mMedia = media;
		
		
		mEchoClient.setMedia(media);
	}

	@Override
	public void trackAVPlayInitiated(int position) {
		trackAVPlayInitiated(position, null);
	}

	@Override
	public void trackAVPlayInitiated(int position, HashMap<String, String> labels) {
		//Not used.
	}



	@Override
	public void trackAVBufferEvent(int position) {
		trackAVBufferEvent(position, null);
	}

	@Override
	public void trackAVBufferEvent(int position, HashMap<String, String> labels) {
		// Positions and labels are forwarded to the client, unlike the beacon tracker, which
		// ignores them.
		mEchoClient.avBufferEvent(toMillis(position), labels);
	}

	

	@Override
	public void trackAVPlayEvent(int position) {
		trackAVPlayEvent(position, null);
	}

	@Override
	public void trackAVPlayEvent(int position, HashMap<String, String> labels) {
		mEchoClient.avPlayEvent(toMillis(position), labels);
	}

	@Override
	public void trackAVResumeEvent(int position) {
		trackAVResumeEvent(position, null);
	}

	@Override
	public void trackAVResumeEvent(int position, HashMap<String, String> labels) {
		// Resume is reported with the same play call as a fresh start.
		mEchoClient.avPlayEvent(toMillis(position), labels);
	}

	@Override
	public void trackAVStopEvent(int position) {
		trackAVStopEvent(position, null);
	}

	@Override
	public void trackAVStopEvent(int position, HashMap<String, String> labels) {
		mEchoClient.avEndEvent(toMillis(position), labels);
		// Lets a later play reuse the same media without another updateMediaSource call.
		mEchoClient.setMedia(mMedia); // re-attach the current media after ending
	}

	@Override
	public void trackAVPauseEvent(int position) {
		trackAVPauseEvent(position, null);
	}

	@Override
	public void trackAVPauseEvent(int position, HashMap<String, String> labels) {
		mEchoClient.avPauseEvent(toMillis(position), labels);
	}

	@Override
	public void trackAVSeekEvent(int fromSeconds, int toSeconds) {
		trackAVSeekEvent(fromSeconds, toSeconds, null);
	}
	
	@Override
	public void trackAVSeekEvent(int fromSeconds, int toSeconds,
			HashMap<String, String> labels) {
		// Only fromSeconds, converted to milliseconds, reaches the client; toSeconds is not passed
		// on.
		mEchoClient.avSeekEvent(toMillis(fromSeconds), labels);
	}
	

	@Override
	public void trackAVEndEvent(int position) {
		trackAVEndEvent(position, null);
	}

	@Override
	public void trackAVEndEvent(int position, HashMap<String, String> labels) {
		// Unlike stop, end does not re-attach the media afterwards.
		mEchoClient.avEndEvent(toMillis(position), labels);
	}

	@Override
	public void trackAVError(int position, String error) {
		//Not used.
	}
	
	/**
	 * Widens to long before multiplying: 3,000,000 s gives 3,000,000,000 ms, which exceeds the int
	 * maximum of 2,147,483,647.
	 */
	private long toMillis(int seconds) {
		return ((long)seconds) * 1000;
	}

	@Override
	public void setPositionProvider(IstatsUpdater.PositionProvider positionProvider) {
		//Not used.
	}

	@Override
	public void setDuration(int duration) {
		// The duration arrives in seconds and the client is given milliseconds.
		mEchoClient.setMediaLength(toMillis(duration));
	}

	@Override
	public void appForegroundedEvent(HashMap<String, String> labels) {
		// Foreground and background changes are forwarded with their labels.
		mEchoClient.appForegrounded(labels);
	}
	
	@Override
	public void appBackgroundedEvent(HashMap<String, String> labels) {
		mEchoClient.appBackgrounded(labels);
	}

	

}
