package bbc.beacon.android;

import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

/**
 * Entry point to the BBC Beacon library.
 * 
 * This class can be used to send stats to the BBC.
 */
public class BBCBeacon {

	private final SitestatUrlMaker statsUrlMaker;
	private final IStatsAvUrlMaker iStatsAvUrlMaker;
	private final HttpRequestSender sender;
	private final StatsCache statsCache;

	private boolean online;

	BBCBeacon(SitestatUrlMaker statsUrlMaker, IStatsAvUrlMaker iStatsAvUrlMaker,
			HttpRequestSender sender, StatsCache cache) {
		this.statsUrlMaker = statsUrlMaker;
		this.iStatsAvUrlMaker = iStatsAvUrlMaker;
		this.sender = sender;
		this.statsCache = cache;
		this.online = true;
	}

	/**
	 * Routes a built URL either to the network or, when offline, to the cache. Only events passed
	 * with cacheIfOffline true survive offline mode; in this class that is close, open connection
	 * and play initiated. Every other event is dropped silently while offline.
	 */
	private void handleUrl(String url, boolean cacheIfOffline) {
		if (isOnline()) {
			sendUrl(url);
		} else if (cacheIfOffline) {
			// The URL is rewritten before storage so a cached hit can be told apart from a live
			// one when it is later replayed.
			url = StatsUrlMakerUtil.offlineUrl(url);
			statsCache.cache(url);
		}
	}

	private void sendUrl(String url) {
		// A null URL is skipped rather than handed to the sender; cached entries with no URL are
		// still deleted by sendCachedStats.
		if (url != null) {
			this.sender.getUrl(url);
		}
	}

	/**
	 * Clear the cache of stats
	 */
	public void clearCache() {
		statsCache.deleteAll();
	}

	/**
	 * Delete an entry from the cache
	 * 
	 * @param id
	 */
	public void deleteCacheEntry(long id) {
		statsCache.delete(id);
	}

	/**
	 * @return The number of stats in the cache
	 */
	public long getCacheSize() {
		return statsCache.size();
	}

	/**
	 * Set the library to <em>offline</em> mode.
	 * Stats that would normally be sent will be stored in an internal cache.
	 */
	public synchronized void goOffline() {
		this.online = false;
	}

	/**
	 * Set the library to <em>online</em> mode.
	 * This needs to be explicitly set after being set <em>offline</em> via the
	 * {@link #goOffline()} method.
	 */
	public synchronized void goOnline() {
		this.online = true;
	}

	/**
	 * @return True if the library is to send stats normally, false if stats
	 *         should be locally stored.
	 */
	public synchronized boolean isOnline() {
		return this.online;
	}

	/**
	 * Send stats that have been cached due to lack of internet connectivity.
	 * These are automatically removed from the cache once they have been sent.
	 */
	public void sendCachedStats() {
		// Does nothing while offline, so cached stats are never replayed until goOnline has been
		// called.
		if (isOnline()) {
			// Each entry is deleted right after its request is queued. The send runs
			// asynchronously, so a failed request still removes the entry and is not retried.
			for (IStatsUrlCacheEntry cachedEntry : statsCache.getAll()) {
				sendUrl(cachedEntry.getUrl());
				statsCache.delete(cachedEntry.getId());
			}
		}
	}

	/**
	 * Set the iStats environment
	 * 
	 * @param newValue
	 */
	public void setNonLiveEnvironment(String newValue) {
		// Despite its name this changes the site on the page view and action URL maker only; AV
		// session URLs are not affected.
		this.statsUrlMaker.setIStatsSite(newValue);
	}

	/**
	 * Start a new audio session.
	 * 
	 * @param episodePid
	 * @param versionPid
	 * @return The {@link IStatsAvSession} object to store between events
	 */
	public IStatsAvSession startNewAudioSession(String episodePid,
			String versionPid) {
		// Each call creates a fresh session with a new random session id and a connection count of
		// zero. Callers must keep the returned object and pass it to every later AV event for the
		// same playback.
		return new IStatsAvSession(episodePid, versionPid,
				IStatsAvSession.Audience.AUDIO);
	}

	/**
	 * Start a new video session.
	 * 
	 * @param episodePid
	 * @param versionPid
	 * @return The {@link IStatsAvSession} object to store between events
	 */
	public IStatsAvSession startNewVideoSession(String episodePid,
			String versionPid) {
		return new IStatsAvSession(episodePid, versionPid,
				IStatsAvSession.Audience.VIDEO);
	}

	/**
	 * Track a click / tap on a control on a device.
	 * 
	 * This can be a hyperlink if applicable.
	 * 
	 * @param eventCategory
	 * @param eventAction
	 * @param eventLabel
	 */
	public void trackAction(String eventCategory, String eventAction,
			String eventLabel) {
		// The URL maker declares URISyntaxException; it is rethrown unchecked, so a bad category,
		// action or label surfaces as an IllegalStateException to the caller.
		try {
			String url = statsUrlMaker.makeActionUrl(eventCategory,
					eventAction, eventLabel);
			// Actions are never cached; one tracked while offline is lost.
			handleUrl(url, false);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Track a click / tap on a control on a device.
	 * 
	 * This can be a hyperlink if applicable.
	 * 
	 * @param eventCategory
	 * @param eventAction
	 * @param eventLabel
	 * @param customParameters
	 */
	public void trackActionWithCustomParameters(String eventCategory,
			String eventAction, String eventLabel,
			Map<String, String> customParameters) {
		try {
			String url = statsUrlMaker.makeActionUrlWithCustomParameters(
					eventCategory, eventAction, eventLabel, customParameters);
			handleUrl(url, false);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Track the close of a window or application.
	 * 
	 * @param session
	 * @param playlistTimeMillis
	 * @param assetTimeMillis
	 * @param currentLocationMillis
	 * @param assetDurationMillis
	 */
	public void trackClose(IStatsAvSession session, boolean subtitles,
			int playlistTimeMillis, int assetTimeMillis,
			int currentLocationMillis, int assetDurationMillis) {
		this.trackCloseWithCustomParameters(session, subtitles,
				playlistTimeMillis, assetTimeMillis, currentLocationMillis,
				assetDurationMillis, null);
	}

	/**
	 * Track the close of a window or application.
	 * 
	 * @param session
	 * @param playlistTimeMillis
	 * @param assetTimeMillis
	 * @param currentLocationMillis
	 * @param assetDurationMillis
	 * @param customParameters
	 */
	public void trackCloseWithCustomParameters(IStatsAvSession session,
			boolean subtitles, int playlistTimeMillis, int assetTimeMillis,
			int currentLocationMillis, int assetDurationMillis,
			Map<String, String> customParameters) {
		URL url = iStatsAvUrlMaker.makeCloseUrl(session, subtitles,
				playlistTimeMillis, assetTimeMillis, currentLocationMillis,
				assetDurationMillis, customParameters);
		// Close events are cached while offline so the end of a session is still reported later.
		handleUrl(url.toExternalForm(), true);
	}

	/**
	 * Track the finish of a playlist or show playing.
	 * 
	 * @param session
	 * @param playlistTimeMillis
	 * @param assetTimeMillis
	 * @param assetDurationInMillis
	 */
	public void trackEnd(IStatsAvSession session, boolean subtitles,
			int playlistTimeMillis, int assetTimeMillis,
			int assetDurationInMillis) {
		this.trackEndWithCustomParameters(session, subtitles,
				playlistTimeMillis, assetTimeMillis, assetDurationInMillis,
				null);
	}

	/**
	 * Track the finish of a playlist or show playing.
	 * 
	 * @param session
	 * @param playlistTimeMillis
	 * @param assetTimeMillis
	 * @param assetDurationInMillis
	 * @param customParameters
	 */
	public void trackEndWithCustomParameters(IStatsAvSession session,
			boolean subtitles, int playlistTimeMillis, int assetTimeMillis,
			int assetDurationInMillis, Map<String, String> customParameters) {
		URL url = iStatsAvUrlMaker.makeEndUrl(session, subtitles,
				playlistTimeMillis, assetTimeMillis, assetDurationInMillis,
				customParameters);
		// End events are not cached, unlike close, so one raised while offline is lost.
		handleUrl(url.toExternalForm(), false);
	}

	/**
	 * Track an error.
	 * 
	 * For example, a media player fails to start.
	 * 
	 * @param session
	 * @param errorMessage
	 */
	public void trackError(IStatsAvSession session, String errorMessage) {
		this.trackErrorWithCustomParameters(session, errorMessage, null);
	}

	/**
	 * Track an error.
	 * 
	 * For example, a media player fails to start.
	 * 
	 * @param session
	 * @param errorMessage
	 * @param customParameters
	 */
	public void trackErrorWithCustomParameters(IStatsAvSession session,
			String errorMessage, Map<String, String> customParameters) {
		URL url = iStatsAvUrlMaker.makeFailUrl(session, errorMessage,
				customParameters);
		handleUrl(url.toExternalForm(), false);
	}

	/**
	 * Track the opening of a connection.
	 * 
	 * For example, this could be when a streaming player first connects to the
	 * media.
	 * 
	 * @param session
	 */
	public void trackOpenConnection(IStatsAvSession session) {
		this.trackOpenConnectionWithCustomParameters(session, null);
	}

	/**
	 * Track the opening of a connection.
	 * 
	 * For example, this could be when a streaming player first connects to the
	 * media.
	 * 
	 * @param session
	 * @param customParameters
	 */
	public void trackOpenConnectionWithCustomParameters(
			IStatsAvSession session, Map<String, String> customParameters) {
		URL url = iStatsAvUrlMaker.makeOpenConnectionUrl(session,
				customParameters);
		// Open connection is cached while offline. Building this URL also increments the session's
		// connection count, so the count rises even when the event is only cached.
		handleUrl(url.toExternalForm(), true);
	}

	/**
	 * Track a {@link Activity} being visited.
	 * 
	 * The pageName can be arbitrary for apps that don't fetch the content from
	 * pal.
	 * 
	 * @param pageName
	 */
	public void trackPageView(String pageName) {
		try {
			String url = statsUrlMaker.makePageViewUrl(pageName);
			// Page views are never cached while offline.
			handleUrl(url, false);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Track a {@link Activity} being visited.
	 * 
	 * The pageName can be arbitrary for apps that don't fetch the content from
	 * pal.
	 * 
	 * @param pageName
	 * @param customParameters
	 */
	public void trackPageViewWithCustomParameters(String pageName,
			Map<String, String> customParameters) {
		try {
			String url = statsUrlMaker.makePageViewUrlWithCustomParameters(
					pageName, customParameters);
			handleUrl(url, false);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Track the pausing of a playlist or audio / video stream.
	 * 
	 * @param session
	 * @param playlistTimeMillis
	 * @param assetTimeMillis
	 * @param currentLocationMillis
	 */
	public void trackPause(IStatsAvSession session, int playlistTimeMillis,
			int assetTimeMillis, int currentLocationMillis) {
		this.trackPauseWithCustomParameters(session, playlistTimeMillis,
				assetTimeMillis, currentLocationMillis, null);
	}

	/**
	 * Track the pausing of a playlist or audio / video stream.
	 * 
	 * @param session
	 * @param playlistTimeMillis
	 * @param assetTimeMillis
	 * @param currentLocationMillis
	 * @param customParameters
	 */
	public void trackPauseWithCustomParameters(IStatsAvSession session,
			int playlistTimeMillis, int assetTimeMillis,
			int currentLocationMillis, Map<String, String> customParameters) {
		URL url = iStatsAvUrlMaker.makePauseUrl(session, playlistTimeMillis,
				assetTimeMillis, currentLocationMillis, customParameters);
		handleUrl(url.toExternalForm(), false);
	}

	/**
	 * Track the play of a playlist or audio / video stream.
	 * 
	 * @param session
	 */
	public void trackPlayInitiated(IStatsAvSession session) {
		this.trackPlayInitiatedWithCustomParameters(session, null);
	}

	/**
	 * Track the play of a playlist or audio / video stream.
	 * 
	 * @param session
	 * @param customParameters
	 */
	public void trackPlayInitiatedWithCustomParameters(
			IStatsAvSession session, Map<String, String> customParameters) {
		URL url = iStatsAvUrlMaker.makePlayUrl(session, customParameters);
		// Play initiated is cached while offline, so the start of a session is kept.
		handleUrl(url.toExternalForm(), true);
	}

	/**
	 * Track played time of a playlist or audio / video stream.
	 * 
	 * This method should only be called if a play, resume or scrub event has
	 * already occurred.
	 * 
	 * @param session
	 * @param playlistTimeMillis
	 * @param assetTimeMillis
	 * @param currentLocationMillis
	 * @param assetDuration
	 */
	public void trackPlaying(IStatsAvSession session, boolean subtitles,
			int playlistTimeMillis, int assetTimeMillis,
			int currentLocationMillis, int assetDuration) {
		this.trackPlayingWithCustomParameters(session, subtitles,
				playlistTimeMillis, assetTimeMillis, currentLocationMillis,
				assetDuration, null);
	}

	/**
	 * Track played time of a playlist or audio / video stream.
	 * 
	 * This method should only be called if a play, resume or scrub event has
	 * already occurred.
	 * 
	 * @param session
	 * @param playlistTimeMillis
	 * @param assetTimeMillis
	 * @param currentLocationMillis
	 * @param assetDuration
	 * @param customParameters
	 */
	public void trackPlayingWithCustomParameters(IStatsAvSession session,
			boolean subtitles, int playlistTimeMillis, int assetTimeMillis,
			int currentLocationMillis, int assetDuration,
			Map<String, String> customParameters) {
		URL url = iStatsAvUrlMaker.makePlayingUrl(session, subtitles,
				playlistTimeMillis, assetTimeMillis, currentLocationMillis,
				assetDuration, customParameters);
		// Playing heartbeats are not cached; they are dropped while offline.
		this.handleUrl(url.toExternalForm(), false);
	}

	/**
	 * Track the resumption of a playlist or audio / video stream.
	 * 
	 * @param session
	 * @param playlistTimeMillis
	 * @param assetTimeMillis
	 * @param currentLocationMillis
	 */
	public void trackResume(IStatsAvSession session, int playlistTimeMillis,
			int assetTimeMillis, int currentLocationMillis) {
		this.trackResumeWithCustomParameters(session, playlistTimeMillis,
				assetTimeMillis, currentLocationMillis, null);
	}

	/**
	 * Track the resumption of a playlist or audio / video stream.
	 * 
	 * @param session
	 * @param playlistTimeMillis
	 * @param assetTimeMillis
	 * @param currentLocationMillis
	 * @param customParameters
	 */
	public void trackResumeWithCustomParameters(IStatsAvSession session,
			int playlistTimeMillis, int assetTimeMillis,
			int currentLocationMillis, Map<String, String> customParameters) {
		URL url = iStatsAvUrlMaker.makeResumeUrl(session, playlistTimeMillis,
				assetTimeMillis, currentLocationMillis, customParameters);
		handleUrl(url.toExternalForm(), false);
	}

	/**
	 * Track the scrubbing between two different parts of a playlist or audio /
	 * video stream.
	 * 
	 * @param session
	 * @param fromMillis
	 * @param toMillis
	 */
	public void trackScrub(IStatsAvSession session, int fromMillis, int toMillis) {
		this.trackScrubWithCustomParameters(session, fromMillis, toMillis, null);
	}

	/**
	 * Track the scrubbing between two different parts of a playlist or audio /
	 * video stream.
	 * 
	 * @param session
	 * @param fromMillis
	 * @param toMillis
	 * @param customParameters
	 */
	public void trackScrubWithCustomParameters(IStatsAvSession session,
			int fromMillis, int toMillis, Map<String, String> customParameters) {
		URL url = iStatsAvUrlMaker.makeScrubUrl(session, fromMillis, toMillis,
				customParameters);
		handleUrl(url.toExternalForm(), false);
	}
}
