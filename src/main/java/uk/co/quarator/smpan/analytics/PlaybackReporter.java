/*
 * Turns playback events on the bus into analytics. Each mode change reports the new content
 * identifier, resets the three resolved-media properties to "unresolved", records a start time and
 * arms a one-shot time-to-play listener. Resolution results, fatal errors, seek requests, session
 * loads and sample loads are reported as counted events or properties. Two fields are shared
 * across the listeners: currentTime, the start of time-to-play, and playbackTime, the last
 * snapshot position or -1 when none is known. appendPlaybackTime adds playbackTime to the event
 * labels. The constructor also builds the running, time-to-buffer and bitrate reporters on the
 * same counter and bus.
 */
package uk.co.quarator.smpan.analytics;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.events.SnapshotEvent;
import uk.co.quarator.smpan.player.error.ErrorDetails;
import uk.co.quarator.smpan.player.media.MediaIdentifier;
import uk.co.quarator.smpan.player.media.MediaSelection;
import uk.co.quarator.smpan.player.events.FatalErrorEvent;
import uk.co.quarator.smpan.player.events.MediaResolvedEvent;
import uk.co.quarator.smpan.player.events.ModeChangeEvent;
import uk.co.quarator.smpan.player.events.SeekRequest;
import uk.co.quarator.smpan.playback.ContentSession;
import uk.co.quarator.smpan.playback.MediaUrl;
import uk.co.quarator.smpan.playback.StateHolder;
import uk.co.quarator.smpan.playback.model.MediaTime;

public final class PlaybackReporter {
    private EventBus.Listener<ModeChangeEvent> mediaIdListener;
    private EventBus.Listener<SeekRequest> mediaResolvedFailListener;
    private EventBus.Listener<FatalErrorEvent> cdnExceededListener;
    private EventBus.Listener<MediaResolvedEvent> mediaResolvedListener;
    private EventBus.Listener<SnapshotEvent> playbackTimeListener;
    private EventBus.Listener<ContentSession> initialLoadListener;
    private EventBus.Listener<MediaUrl> sampleLoadListener;

    /**
     * Set on each mode change and read only by the time-to-play listener.
     */
    MediaTime currentTime;
    private EventBus.Listener<StateHolder> timeToPlayListener;

    /**
     * The sentinel -1 means no snapshot has arrived since the last mode change, and
     * appendPlaybackTime then leaves labels unchanged.
     */
    long playbackTime = -1;
    private final MediaRunningReporter mediaReporter;
    private final TimeToBufferReporter bufferReporter;
    private final BitrateReporter bitrateReporter;

    public PlaybackReporter(final AnalyticsCounter analytics, final Clock clock, EventBus eventBus) {
        subscribeMediaId(analytics, clock, eventBus);
        // mediaIdListener reads timeToPlayListener only when it runs, so creating it second works
        // as long as no mode change is published before the constructor finishes.
        subscribeTimeToPlay(clock, analytics, eventBus);
        subscribeMediaResolvedFail(analytics, eventBus);
        subscribeMediaResolved(analytics, eventBus);
        subscribeCdnExceeded(analytics, eventBus);
        subscribeLoad(analytics, eventBus);
        subscribePlaybackTime(eventBus);

        mediaReporter = new MediaRunningReporter(analytics, eventBus);
        bufferReporter = new TimeToBufferReporter(clock, analytics, eventBus);
        bitrateReporter = new BitrateReporter(analytics, eventBus);
    }

    private void subscribeMediaId(final AnalyticsCounter analytics, final Clock clock, final EventBus eventBus) {
        mediaIdListener = new EventBus.Listener<ModeChangeEvent>() {
            @Override
            public void invoke(ModeChangeEvent modeChangeEvent) {
                MediaIdentifier id = modeChangeEvent.getMediaIdentifier();
                analytics.reportCountedProperty("mediaContentIdentifier", id.toString());
                // These resets make sure the previous media's resolved URLs and supplier do not
                // stay reported until the new MediaResolvedEvent arrives.
                analytics.reportCountedProperty("mediaResolved.contentUrl", "unresolved");
                analytics.reportCountedProperty("mediaResolved.subtitleUrl", "unresolved");
                analytics.reportCountedProperty("mediaResolved.supplier", "unresolved");
                currentTime = clock.now();
                // Clearing the position keeps the previous media's playback time out of the labels
                // for the new media.
                playbackTime = -1;
                // This arms time-to-play for this media only; the listener removes itself after
                // the first StateHolder.
                eventBus.subscribe(StateHolder.class, timeToPlayListener);
            }
        };
        eventBus.subscribe(ModeChangeEvent.class, mediaIdListener);
    }

    // Subscribed only when new media is identified, see subscribeMediaId.
    private void subscribeTimeToPlay(final Clock clock, final AnalyticsCounter analytics, final EventBus eventBus) {
        timeToPlayListener = new EventBus.Listener<StateHolder>() {
            @Override
            public void invoke(StateHolder stateHolder) {
                // The listener unsubscribes before measuring, so only the first StateHolder after
                // a mode change is timed.
                eventBus.unsubscribe(StateHolder.class, this);
                // For example, a mode change at 10000 ms followed by a StateHolder at 12500 ms
                // reports a timeToPlay of 2500 ms.
                MediaTime elapsed = clock.now().minus(currentTime);
                analytics.reportTime("timeToPlay", elapsed);
            }
        };
    }

    private void subscribeCdnExceeded(final AnalyticsCounter analytics, EventBus eventBus) {
        cdnExceededListener = new EventBus.Listener<FatalErrorEvent>() {
            @Override
            public void invoke(FatalErrorEvent fatalErrorEvent) {
                // The label is the error's CDN with the playback time appended, built by
                // formatCdn.
                analytics.reportCountedEvent("availableCDNsExceeded", 1, formatCdn(fatalErrorEvent.errorDetails));
            }
        };
        eventBus.subscribe(FatalErrorEvent.class, cdnExceededListener);
    }

    private void subscribeLoad(final AnalyticsCounter analytics, EventBus eventBus) {
        initialLoadListener = new EventBus.Listener<ContentSession>() {
            @Override
            public void invoke(ContentSession contentSession) {
                // For example, session "s1" with playbackTime 42000 gives the label "s1
                // PlaybackTime=42000ms".
                analytics.reportCountedEvent("initialLoad", 1, appendPlaybackTime(contentSession.getSessionId()));
            }
        };
        eventBus.subscribe(ContentSession.class, initialLoadListener);
        sampleLoadListener = new EventBus.Listener<MediaUrl>() {
            @Override
            public void invoke(MediaUrl mediaUrl) {
                analytics.reportCountedEvent("sampleLoad", 1, appendPlaybackTime(mediaUrl.url));
            }
        };
        eventBus.subscribe(MediaUrl.class, sampleLoadListener);
    }

    private void subscribeMediaResolved(final AnalyticsCounter analytics, EventBus eventBus) {
        mediaResolvedListener = new EventBus.Listener<MediaResolvedEvent>() {
            @Override
            public void invoke(MediaResolvedEvent mediaResolvedEvent) {
                MediaSelection selection = mediaResolvedEvent.mediaSelection;
                // The properties are updated before the event, so the event is recorded with the
                // new resolved values already in place.
                reportResolvedMedia(selection, analytics);
                // A null selection is reported as "Unresolved" with a capital U, while the three
                // properties keep the lowercase "unresolved".
                String value = selection == null ? "Unresolved" : selection.identifier.toString();
                analytics.reportEventWithValue("mediaResolved", 1, value);
            }
        };
        eventBus.subscribe(MediaResolvedEvent.class, mediaResolvedListener);
    }

    private void subscribeMediaResolvedFail(final AnalyticsCounter analytics, EventBus eventBus) {
        mediaResolvedFailListener = new EventBus.Listener<SeekRequest>() {
            @Override
            public void invoke(SeekRequest seekRequest) {
                // Seek requests are counted under the same "mediaResolved" key, labelled with the
                // CDN from their error details.
                analytics.reportCountedEvent("mediaResolved", 1, formatCdn(seekRequest.errorDetails));
            }
        };
        eventBus.subscribe(SeekRequest.class, mediaResolvedFailListener);
    }

    /**
     * All three properties are always reported. Each one falls back to "unresolved" when the
     * selection, the media item or the value itself is null or empty.
     */
    private void reportResolvedMedia(MediaSelection selection, AnalyticsCounter analytics) {
        String contentUrl = "unresolved";
        String subtitleUrl = "unresolved";
        String supplier = "unresolved";

        if (selection != null) {
            if (selection.mediaItem != null) {
                String contentUrlValue = selection.mediaItem.getMediaUrl();
                if (contentUrlValue != null && !contentUrlValue.isEmpty()) {
                    contentUrl = contentUrlValue;
                }
                String subtitleUrlValue = selection.mediaItem.getSubtitlesUrl();
                if (subtitleUrlValue != null && !subtitleUrlValue.isEmpty()) {
                    subtitleUrl = subtitleUrlValue;
                }
            }
            if (selection.supplier != null && !selection.supplier.toString().isEmpty()) {
                supplier = selection.supplier.toString();
            }
        }
        analytics.reportCountedProperty("mediaResolved.contentUrl", contentUrl);
        analytics.reportCountedProperty("mediaResolved.subtitleUrl", subtitleUrl);
        analytics.reportCountedProperty("mediaResolved.supplier", supplier);
    }

    private void subscribePlaybackTime(EventBus eventBus) {
        playbackTimeListener = new EventBus.Listener<SnapshotEvent>() {
            @Override
            public void invoke(SnapshotEvent snapshotEvent) {
                // The latest snapshot position replaces playbackTime, and later labels carry it
                // with an "ms" suffix.
                playbackTime = snapshotEvent.progress.getPosition().toLong();
            }
        };
        eventBus.subscribe(SnapshotEvent.class, playbackTimeListener);
    }

    private String formatCdn(ErrorDetails details) {
        // Null details give an empty CDN, so the label becomes the playback time alone, or an
        // empty string.
        String cdn = details != null ? details.getCdn() : "";
        return appendPlaybackTime(cdn);
    }

    private String appendPlaybackTime(String original) {
        // Worked cases: with playbackTime -1 the input is passed back as is; with 5000 and an
        // empty input the result is "PlaybackTime=5000ms"; with 5000 and "cdnA" the result is
        // "cdnA PlaybackTime=5000ms".
        if (playbackTime != -1) {
            if (original.isEmpty()) {
                return String.format("PlaybackTime=%sms", playbackTime);
            }
            return String.format("%s PlaybackTime=%sms", original, playbackTime);
       }
       return original;
    }
}
