/*
 * Drives the playback info factory only through events published on a shared bus, then checks the
 * info it builds. The first test publishes a live audio mode change, a resolved content selection,
 * a chunk event and a progress event in that order, and reads playing info. It then publishes a
 * mode change event and reads buffering info. The second test checks on which calls a fresh sample
 * counter asks for a refresh.
 */
package uk.co.quarator.smpan.sampling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.http.useragent.UserAgent;
import uk.co.quarator.smpan.SmpFactory;
import uk.co.quarator.smpan.analytics2.ActionTracker;
import uk.co.quarator.smpan.playback.model.ChunkEvent;
import uk.co.quarator.smpan.playback.model.MediaChunk;
import uk.co.quarator.smpan.playback.model.ProgressEvent;
import uk.co.quarator.smpan.player.event.ContentResolvedEvent;
import uk.co.quarator.smpan.player.events.ModeChangeEvent;
import uk.co.quarator.smpan.player.media.ContentSupplier;
import uk.co.quarator.smpan.player.media.MediaIdentifier;
import uk.co.quarator.smpan.player.media.MediaSelection;
import uk.co.quarator.smpan.player.media.PlaybackModeChange;
import uk.co.quarator.smpan.player.media.TransferFormat;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaybackInfoFactoryTest {

    @Test
    public void samplesTheContentAndTheTotalBitrate() {
        EventBus bus = new EventBus();
        // The factory is built before anything is published, and the test relies on it seeing the
        // events that follow; the player comes from a real SmpFactory on the Robolectric
        // application.
        PlaybackInfoFactory factory = new PlaybackInfoFactory(
                SmpFactory.builder(RuntimeEnvironment.getApplication(), new UserAgent("test", "1"), ActionTracker.NO_OP).build(), bus);
        MediaIdentifier vpid = new MediaIdentifier("p0001");
        bus.publish(new PlaybackModeChange(PlaybackModeChange.Mode.LIVE, PlaybackModeChange.MediaType.AUDIO, vpid));
        bus.publish(new ContentResolvedEvent(new MediaSelection(null, new ContentSupplier("cdnA"), null, null, new TransferFormat("dash"))));
        bus.publish(new ChunkEvent(new MediaChunk(128)));
        bus.publish(new ProgressEvent(new MediaChunk(1500), 1.78f));

        PlaybackInfo playing = factory.createPlayingInfo();
        assertEquals(vpid, playing.getVpid());
        assertEquals(PlaybackModeChange.MediaType.AUDIO, playing.getAvType());
        assertEquals(PlaybackModeChange.Mode.LIVE, playing.getMediaType());
        // The expected total is the sum of the two chunk values published above: 128 from the
        // chunk event plus 1500 from the progress event gives 1628.
        assertEquals(new MediaChunk(1628), playing.getTotalBitrate());
        assertEquals(new ContentSupplier("cdnA"), playing.getResolvedContentSupplier());

        // After this mode change the test expects the supplier to be gone from buffering info,
        // while the transfer format from the earlier resolution is kept.
        bus.publish(new ModeChangeEvent(null, vpid));
        PlaybackInfo buffering = factory.createBufferingInfo();
        assertNull(buffering.getResolvedContentSupplier());
        assertEquals(new TransferFormat("dash"), buffering.getResolvedTransferFormat());
    }

    @Test
    public void refreshesOnTheSecondCallAndEverySixthAfter() {
        SampleCounter counter = new SampleCounter();
        List<Integer> refreshes = new ArrayList<>();
        for (int call = 1; call <= 19; call++) {
            if (counter.shouldRefresh()) {
                refreshes.add(call);
            }
        }
        // The expected calls are the second, then the 7th, 13th and 19th, six apart after the
        // seventh; every other call of the 19 returns false.
        assertEquals(List.of(2, 7, 13, 19), refreshes);
    }
}
