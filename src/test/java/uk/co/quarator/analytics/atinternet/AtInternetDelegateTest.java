/*
 * Drives PlatformDefaults with a listener that records each hit URL the tracker builds, then
 * checks screen views, visitor identification and media events by inspecting those strings. The
 * helper started sets the library name and version settings and the destination, and then calls
 * start. Each test gets a new listener, so its hit list starts empty.
 */
package uk.co.quarator.analytics.atinternet;

import android.app.Application;

import com.atinternet.tracker.TrackerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.quarator.echo.Media;
import uk.co.quarator.echo.Session;
import uk.co.quarator.echo.enumerations.ApplicationType;
import uk.co.quarator.echo.enumerations.MediaAvType;
import uk.co.quarator.echo.enums.Destination;
import uk.co.quarator.echo.enums.MediaType2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AtInternetDelegateTest {

    /** The listener, keeping each hit the tracker builds. */
    static class HitListener extends AtInternetListener {
        /**
         * Hits in the order they were built; lastHit reads the final one and throws if no hit was
         * built.
         */
        final List<String> hits = new ArrayList<String>();

        @Override
        public void buildDidEnd(TrackerListener.HitStatus hitStatus, String hit) {
            hits.add(hit);
        }
    }

    private final HitListener listener = new HitListener();

    private PlatformDefaults started(String destination) {
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put("ml_name", "echo_android");
        // These two settings come back as the x3 value "echo_android-17.2.0".
        settings.put("ml_version", "17.2.0");
        PlatformDefaults ati = new PlatformDefaults("Radio", ApplicationType.MOBILE_APP, "1.0",
                RuntimeEnvironment.getApplication(), null, settings, listener);
        ati.setDestination(destination);
        ati.start();
        return ati;
    }

    private String lastHit() {
        return listener.hits.get(listener.hits.size() - 1);
    }

    @Test
    public void screenViewsCarryCustomVariablesAndObjects() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The double space in "section" collapses to a single underscore in chapter1
        // ("Music_Now"), and the "&" in "genre" becomes "_$_". "section" appears only as chapter1
        // and not in the custom object, while "app_category" combines with the app name in x1.
        params.put("section", "Music  Now");
        params.put("app_category", "news");
        params.put("genre", "Pop & Rock");

        started(Destination.SOUNDS.getValue()).trackScreen("home", params);

        String hit = lastHit();
        assertTrue(hit, hit.startsWith("https://logws1363.ati-host.net/hit.xiti?s=100001&p=home&chapter1=Music_Now&"));
        assertTrue(hit, hit.contains("x1=[news-Radio]") && hit.contains("x2=[mobile-app]") && hit.contains("x3=[echo_android-17.2.0]"));
        assertTrue(hit, hit.contains("&s2=1&"));
        assertTrue(hit, hit.contains("\"genre\":\"Pop_$_Rock\"") && hit.contains("\"echo_event\":\"view\""));
        assertFalse(hit, hit.contains("\"section\""));
    }

    @Test
    public void destinationChoosesTheCollectorAndSessionTheVisitor() {
        // "999" is not a named destination; the hit goes to another collector, with "999" itself
        // as the s value.
        PlatformDefaults ati = started("999");
        ati.trackScreen("a", new HashMap<String, String>());
        assertTrue(lastHit(), lastHit().startsWith("https://a1.api.media-service.example/hit.xiti?s=999&"));

        ati.setDestination(Destination.SOUNDS_TEST.getValue());
        // A fresh identified session sends an=user-1. The same user with a session three days old
        // is sent as "unidentified-user", and an unidentified session drops an entirely.
        ati.identify(new Session(true, "user-1", new Date()));
        ati.trackScreen("b", new HashMap<String, String>());
        assertTrue(lastHit(), lastHit().startsWith("https://logws1363.ati-host.net/hit.xiti?s=100002&an=user-1&"));

        ati.identify(new Session(true, "user-1", new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3))));
        ati.trackScreen("c", new HashMap<String, String>());
        assertTrue(lastHit(), lastHit().contains("&an=unidentified-user&"));

        ati.identify(new Session(false, null, null));
        ati.trackScreen("d", new HashMap<String, String>());
        assertFalse(lastHit(), lastHit().contains("&an="));
    }

    @Test
    public void mediaIsLabelledByItsFirstValidIdAndStoppedOnceOnRelease() {
        PlatformDefaults ati = started(Destination.SOUNDS.getValue());
        Media media = new Media(MediaAvType.AUDIO, MediaType2.ON_DEMAND);
        // The invalid version id is skipped, so m1 falls back to the episode id. The 95500 ms
        // length shows up as duration=95: whole seconds, with the fraction dropped.
        media.setVersionId("not valid");
        media.setEpisodeId("p0episode");
        media.setLength(95500L);

        ati.setMediaItem(media);
        // Only the first play builds a hit, since the second comes after the media is marked
        // playing. The second release adds nothing, so there are exactly two hits: play, then
        // stop.
        ati.play(0, null);
        media.setPlaying(true);
        ati.play(1000, null);
        ati.release();
        ati.release();

        assertEquals(2, listener.hits.size());
        assertTrue(listener.hits.get(0), listener.hits.get(0).contains("type=audio&m1=p0episode&live=false&duration=95&theme1=ON_DEMAND"));
        assertTrue(listener.hits.get(0).endsWith("&a=play"));
        assertTrue(listener.hits.get(1).endsWith("&a=stop"));
    }

    @Test
    public void loadingItemsPlaysTheFirstAndStopsEachBeforeTheNext() {
        PlatformDefaults ati = started(Destination.SOUNDS.getValue());
        Media first = new Media(MediaAvType.AUDIO, MediaType2.ON_DEMAND);
        first.setEpisodeId("p0first");
        Media second = new Media(MediaAvType.AUDIO, MediaType2.ON_DEMAND);
        second.setEpisodeId("p0second");

        // Loading the second item first stops the first, giving three hits: play first, stop
        // first, play second.
        ati.loadItem(first, 0, 0);
        ati.loadItem(second, 0, 5000);

        assertEquals(3, listener.hits.size());
        assertTrue(listener.hits.get(0), listener.hits.get(0).contains("m1=p0first") && listener.hits.get(0).endsWith("&a=play"));
        assertTrue(listener.hits.get(1), listener.hits.get(1).contains("m1=p0first") && listener.hits.get(1).endsWith("&a=stop"));
        assertTrue(listener.hits.get(2), listener.hits.get(2).contains("m1=p0second") && listener.hits.get(2).endsWith("&a=play"));
    }
}
