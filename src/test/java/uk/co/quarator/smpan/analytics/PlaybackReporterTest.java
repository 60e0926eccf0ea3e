/*
 * Publishes playback events on an EventBus to a PlaybackReporter that reads a clock the test
 * controls. It also drives ContentTypeReporter and SumoMetricsReporter directly. Every
 * AnalyticsCounter call is written as a prefixed string, so each test can compare the exact calls
 * and their order.
 */
package uk.co.quarator.smpan.analytics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.events.SnapshotEvent;
import uk.co.quarator.smpan.metrics.sumo.SumoMetricsReporter;
import uk.co.quarator.smpan.playback.ContentSession;
import uk.co.quarator.smpan.playback.StateHolder;
import uk.co.quarator.smpan.playback.model.MediaChunk;
import uk.co.quarator.smpan.playback.model.MediaTime;
import uk.co.quarator.smpan.playback.model.PlaybackSnapshot;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.playback.model.Position2;
import uk.co.quarator.smpan.playback.model.ProgressEvent;
import uk.co.quarator.smpan.playback.model.Timeline;
import uk.co.quarator.smpan.player.error.PlaybackError;
import uk.co.quarator.smpan.player.events.FatalErrorEvent;
import uk.co.quarator.smpan.player.events.MediaResolvedEvent;
import uk.co.quarator.smpan.player.events.ModeChangeEvent;
import uk.co.quarator.smpan.player.media.ContentSupplier;
import uk.co.quarator.smpan.player.media.MediaIdentifier;
import uk.co.quarator.smpan.player.media.MediaItem;
import uk.co.quarator.smpan.player.media.MediaSelection;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.player.model.MediaContentIdentifier;
import uk.co.quarator.http.useragent.UserAgent;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaybackReporterTest {
    private final List<String> reports = new ArrayList<>();
    /**
     * The clock value the reporter sees. Tests change it between publishes to control the measured
     * times.
     */
    private long now = 1000;

    /**
     * Each kind of call gets its own prefix. The ticks argument is not recorded.
     */
    private final AnalyticsCounter counter = new AnalyticsCounter() {
        @Override
        public void reportEvent(String key) {
            reports.add("event " + key);
        }

        @Override
        public void reportEventWithValue(String key, int ticks, String value) {
            reports.add("value " + key + "=" + value);
        }

        @Override
        public void reportProperty(String key, String value) {
            reports.add("property " + key + "=" + value);
        }

        @Override
        public void reportTime(String key, MediaTime time) {
            reports.add("time " + key + "=" + time.inMillis());
        }

        @Override
        public void reportCountedEvent(String event, int ticks, String label) {
            reports.add("counted " + event + "=" + label);
        }

        @Override
        public void reportCountedProperty(String key, String value) {
            reports.add("counted property " + key + "=" + value);
        }
    };

    /**
     * Snapshot at the given position on a 60 s timeline.
     */
    private static PlaybackSnapshot at(long millis) {
        return new PlaybackSnapshot(Position2.fromMillis(0), Position.fromMillis(millis), Timeline.fromMillis(60000), false);
    }

    @Test
    public void reportsMediaResolutionTimeToPlayAndErrorsWithThePlaybackTime() {
        EventBus bus = new EventBus();
        // The clock lambda reads now each time it is called, so later changes to now are seen.
        PlaybackReporter reporter = new PlaybackReporter(counter, () -> MediaTime.fromMillis(now), bus);

        // A mode change reports the content id and resets the three mediaResolved properties to
        // "unresolved".
        bus.publish(new ModeChangeEvent(new MediaItem("http://localhost/a.mpd", null), new MediaIdentifier("p0001")));
        // Time to play is measured from the mode change: 1750 − 1000 = 750 ms.
        now = 1750;
        // Two StateHolders and a snapshot follow, yet the expected list holds a single timeToPlay.
        bus.publish(new StateHolder(at(0)));
        bus.publish(new StateHolder(at(0)));
        // Position 1200 ms becomes the PlaybackTime quoted later in the error and initialLoad
        // reports.
        bus.publish(new SnapshotEvent(at(1200)));
        // The subtitle URL is the empty string, and the expected list still reports it as
        // "unresolved", as it does for null.
        bus.publish(new MediaResolvedEvent(new MediaSelection(new MediaItem("http://localhost/a.mpd", ""), new ContentSupplier("cdnA"), new MediaContentIdentifier("p0001") {
            @Override
            public void resolve(ResolutionCallback callback) {
            }
        }, null, null)));
        // A fatal error is reported as availableCDNsExceeded with the playback time, not with its
        // own text.
        bus.publish(new FatalErrorEvent(new PlaybackError("gone"), "gone"));
        bus.publish(new ContentSession("s1", Position.fromMillis(1200)));
        // The 0 chunk produces no report. Only 1500 becomes a videoBitrate property.
        bus.publish(new ProgressEvent(new MediaChunk(0), 1f));
        bus.publish(new ProgressEvent(new MediaChunk(1500), 1f));

        assertEquals(List.of(
                "counted property mediaContentIdentifier=p0001",
                "counted property mediaResolved.contentUrl=unresolved",
                "counted property mediaResolved.subtitleUrl=unresolved",
                "counted property mediaResolved.supplier=unresolved",
                "time timeToPlay=750",
                "counted property mediaResolved.contentUrl=http://localhost/a.mpd",
                "counted property mediaResolved.subtitleUrl=unresolved",
                "counted property mediaResolved.supplier=cdnA",
                "value mediaResolved=p0001",
                "counted availableCDNsExceeded=PlaybackTime=1200ms",
                "counted initialLoad=s1 PlaybackTime=1200ms",
                "property videoBitrate=1500"), reports);
    }

    @Test
    public void reportsTheContentType() {
        ContentTypeReporter reporter = new ContentTypeReporter(counter);
        reporter.onStatusChanged(new PlaybackModeChange(PlaybackModeChange.Mode.LIVE, PlaybackModeChange.MediaType.AUDIO, null));
        reporter.onStatusChanged(new PlaybackModeChange(PlaybackModeChange.Mode.ON_DEMAND, null, null));
        // Two changes give three reports. The list starts with "unknown", LIVE with AUDIO maps to
        // "simulcast.audio", and ON_DEMAND with no media type maps back to "unknown".
        assertEquals(List.of("counted property content=unknown", "counted property content=simulcast.audio",
                "counted property content=unknown"), reports);
    }

    @Test
    public void sendsGaugesWhenScheduledAndCountsAtOnce() {
        List<String> posts = new ArrayList<>();
        Runnable[] flush = new Runnable[1];
        // Posts go to the list, the scheduler keeps the flush task so the test can run it by hand,
        // and the clock is fixed at 60000.
        SumoMetricsReporter sumo = new SumoMetricsReporter((body, url) -> posts.add(body),
                (task, interval) -> flush[0] = task, () -> 60000L, new UserAgent("test", "1"));
        sumo.reportProperty("videoBitrate", "1500");
        sumo.reportProperty("videoBitrate", "800");
        sumo.reportProperty("content", "ondemand.audio");
        sumo.reportEvent("content");
        sumo.reportCountedEvent("initialLoad", 1, "s1");
        flush[0].run();
        // Counted events post at once, so initialLoad comes first. The gauge posts only on flush
        // and keeps only the latest value (800). Neither "content" call posts anything.
        assertEquals(List.of("initialLoad.error=1 reason=s1 userAgent=test/1", "videoBitrate.gauge=800 userAgent=test/1"), posts);
    }
}
