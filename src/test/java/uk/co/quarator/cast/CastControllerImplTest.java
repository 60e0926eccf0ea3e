/*
 * Checks the cast controller and the metadata mapper on a Robolectric host that has no cast
 * device. The first test wires a value listener and a real cast button before init, then checks
 * that the button hides and that every media command fails with a no-connection cause. The
 * permission test shows that tracking makes creation depend on two network permissions. The mapper
 * tests send metadata to the receiver's MediaInfo form and back, including how image fields fall
 * back.
 */
package uk.co.quarator.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.BBCCastStatsCallback;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.co.quarator.Duration;

/**
 * Cast as the app sets it up (CastControllerImpl.create with the cast button), on a host with no
 * cast device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CastControllerImplTest {
    /**
     * Static because TestConfig is a static nested class whose stats callback increments it. It is
     * never reset, so the single-click assertion below holds only while just one test clicks the
     * button.
     */
    private static int iconClicks;

    @Test
    public void withNoDeviceTheButtonHidesAndMediaIsNotSent() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        CastController controller = CastControllerImpl.create(context, new TestConfig());
        BBCCastButton button = new BBCCastButton(context, null);
        final List<Boolean> availability = new ArrayList<Boolean>();
        // Registered before init so that the first availability value, published during init, is
        // captured.
        controller.addValueListener(availability::add);
        controller.setCastButton(button);

        // Runs after the listener and button are attached; with no device it hides the button and
        // publishes exactly one false value.
        controller.init();

        assertEquals(View.GONE, button.getVisibility());
        assertEquals(1, availability.size());
        assertFalse(availability.get(0));
        assertFalse(controller.isConnected());
        assertNull(controller.getDeviceName());
        try {
            // Offset zero; with no session the controller wraps the NoConnectionException as the
            // cause of its own exception instead of sending anything.
            controller.castMedia(context, metadata("p0001", "http://127.0.0.1/large.jpg", ""), Duration.ofMillis(0));
            fail("cast without a device");
        } catch (CastException2 e) {
            assertTrue(e.getCause() instanceof NoConnectionException);
        }
        try {
            controller.pause();
            fail("pause without a device");
        } catch (CastException2 e) {
            assertTrue(e.getCause() instanceof NoConnectionException);
        }

        // Even a hidden button still forwards a click to the config's stats callback, which raises
        // iconClicks from 0 to 1.
        button.performClick();
        assertEquals(1, iconClicks);

        // Stop, disconnect and button removal must all return without throwing when nothing is
        // connected.
        controller.stop();
        controller.disconnect();
        controller.removeCastButton(button);
    }

    @Test
    public void trackingNeedsBothNetworkPermissions() {
        Application context = RuntimeEnvironment.getApplication();
        // Only the network-state permission is granted here, so creation with tracking on must
        // throw, and the message names the missing wifi permission.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        TestConfig tracking = new TestConfig();
        tracking.tracking = true;
        try {
            CastControllerImpl.create(context, tracking);
            fail("tracking without the wifi state permission");
        } catch (SecurityException e) {
            assertTrue(e.getMessage().contains("ACCESS_WIFI_STATE"));
        }

        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        // With both permissions granted the same config builds a controller, which reports itself
        // as not connected.
        assertFalse(CastControllerImpl.create(context, tracking).isConnected());
    }

    @Test
    public void mediaMetadataSurvivesTheReceiverFormat() throws Exception {
        BBCCastMetadata sent = new CastMetaData("Today", "News and current affairs", "stats-1", "p0002",
                "http://127.0.0.1/large.jpg", "http://127.0.0.1/small.jpg", CastStreamType.LIVE,
                BBCCastMetadata.ContentIdType.DYNAMITE_PLAYLIST, new JSONObject().put("station", "radio4"));

        // The media id becomes the content id, LIVE becomes the live stream type, and the custom
        // JSON is carried unchanged.
        MediaInfo info = CastMetadataMapper.toMediaInfo(sent);
        assertEquals("p0002", info.getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, info.getStreamType());
        assertEquals("radio4", info.getCustomData().getString("station"));

        // The reverse mapping must restore every field, including both image URIs and the
        // content-id type.
        BBCCastMetadata received = CastMetadataMapper.toMetadata(info);
        assertEquals("Today", received.getTitle());
        assertEquals("News and current affairs", received.getSecondaryTitle());
        assertEquals("stats-1", received.getStatsId());
        assertEquals("p0002", received.getMediaId());
        assertEquals(Uri.parse("http://127.0.0.1/large.jpg"), received.getImageUrl());
        assertEquals(Uri.parse("http://127.0.0.1/small.jpg"), received.getSmallImageUrl());
        assertEquals(CastStreamType.LIVE, received.getCastType());
        assertEquals(BBCCastMetadata.ContentIdType.DYNAMITE_PLAYLIST, received.getContentIdType());
    }

    @Test
    public void theSmallImageFallsBackToTheLargeAndNoImageReadsAsEmpty() throws Exception {
        // An empty small image maps back as the large image, and VOD with VPID survive the round
        // trip.
        BBCCastMetadata received = CastMetadataMapper.toMetadata(
                CastMetadataMapper.toMediaInfo(metadata("p0003", "http://127.0.0.1/large.jpg", "")));
        assertEquals(Uri.parse("http://127.0.0.1/large.jpg"), received.getSmallImageUrl());
        assertEquals(CastStreamType.VOD, received.getCastType());
        assertEquals(BBCCastMetadata.ContentIdType.VPID, received.getContentIdType());

        BBCCastMetadata noImages = CastMetadataMapper.toMetadata(
                CastMetadataMapper.toMediaInfo(metadata("p0004", "", "http://127.0.0.1/small.jpg")));
        assertEquals("", noImages.getImageUrl().toString());
        assertEquals("", noImages.getSmallImageUrl().toString());
    }

    private static BBCCastMetadata metadata(String mediaId, String image, String smallImage) {
        // Every field except the media id and the two images is fixed, and the custom data is
        // null.
        return new CastMetaData("Title", "Subtitle", "stats", mediaId, image, smallImage, CastStreamType.VOD,
                BBCCastMetadata.ContentIdType.VPID, null);
    }

    private static class TestConfig implements CastConfig {
        /**
         * Read by isTrackingEnabled; only the permission test sets it.
         */
        boolean tracking;

        @Override public String getCastAppId() { return "CC1AD845"; }

        @Override public Class<?> getActivityClass() { return null; }

        /**
         * Each call of the callback raises the shared iconClicks counter.
         */
        @Override public BBCCastStatsCallback getStatsCallback() { return () -> iconClicks++; }

        @Override public boolean isAutoPlay() { return false; }

        @Override public boolean isTrackingEnabled() { return tracking; }

        @Override public boolean isLiveStream() { return false; }

        @Override public boolean isDrmEnabled() { return false; }

        @Override public boolean isDebug() { return false; }
    }
}
