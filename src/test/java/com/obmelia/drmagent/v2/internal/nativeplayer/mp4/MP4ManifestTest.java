/*
 * Parses an in-memory SmoothStreamingMedia document for PIFF content and checks what MP4Manifest
 * derives from it: the file name from the URI, the protection header decoded back to its bytes,
 * the video quality levels, the audio track and the chunk start times. A second test shows that a
 * document with another root element fails with MEDIA_DESCRIPTOR_PARSE_ERROR.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.mp4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMAgentException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * A PIFF content's client manifest, as the MP4 manifest reads it: its streams and its protection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MP4ManifestTest {

    /**
     * UTF-16LE bytes of a WRMHEADER element; they are base64-encoded into the manifest and must
     * come back unchanged from getHeaderBytes.
     */
    private static final byte[] HEADER = "<WRMHEADER version=\"4.0.0.0\"/>".getBytes(StandardCharsets.UTF_16LE);

    /**
     * Durations and times are in the manifest's ticks; the video's second chunk has no t, so its
     * start must be derived from the first chunk.
     */
    private static final String MANIFEST = "<?xml version=\"1.0\"?>"
            + "<SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\" Duration=\"40000000\">"
            + "<StreamIndex Type=\"video\" Name=\"video\" Chunks=\"2\" Url=\"QualityLevels({bitrate})/Fragments(video={start time})\">"
            + "<QualityLevel Index=\"0\" Bitrate=\"1500000\" FourCC=\"H264\" MaxWidth=\"1280\" MaxHeight=\"720\"/>"
            + "<QualityLevel Index=\"1\" Bitrate=\"400000\" FourCC=\"H264\" MaxWidth=\"640\" MaxHeight=\"360\"/>"
            + "<c t=\"0\" d=\"20000000\"/><c d=\"20000000\"/></StreamIndex>"
            + "<StreamIndex Type=\"audio\" Name=\"audio_eng\" Language=\"eng\" Chunks=\"1\" Url=\"QualityLevels({bitrate})/Fragments(audio_eng={start time})\">"
            + "<QualityLevel Bitrate=\"128000\" FourCC=\"AACL\"/><c t=\"0\" d=\"40000000\"/></StreamIndex>"
            + "<Protection><ProtectionHeader SystemID=\"9a04f079-9840-4286-ab92-e65be0885f95\">"
            + Base64.encodeToString(HEADER, Base64.NO_WRAP) + "</ProtectionHeader></Protection>"
            + "</SmoothStreamingMedia>";

    @Test
    public void theManifestGivesTheStreamsAndTheDrmHeader() {
        // The file name comes from the last path segment of this URI without its extension, so
        // movie.ism gives movie.
        MP4Manifest manifest = new MP4Manifest(URI.create("http://localhost/media/movie.ism"), DRMContentFormat.PIFF, false);
        manifest.parse(MANIFEST.getBytes(StandardCharsets.UTF_8));

        assertEquals("movie", manifest.getFileName());
        assertTrue(manifest.isProtected());
        assertArrayEquals(HEADER, manifest.getClientManifest().getHeaderBytes());

        // The two QualityLevel elements give two entries, with the 1500000 one first.
        assertEquals(2, manifest.getVideoQualityLevels().size());
        DRMContent.VideoQualityLevel best = manifest.getVideoQualityLevels().get(0);
        assertEquals(1500000, best.mBitRate);
        assertEquals(720, best.mHeight);
        // FourCC H264 maps to VideoCodec.H264 and, below, AACL maps to AudioCodec.AAC_LC.
        assertEquals(DRMContent.VideoCodec.H264, best.mVideoCodec);

        DRMContent.AudioTrack audio = manifest.getAudioTracks().get(0);
        assertEquals("audio_eng", audio.mName);
        assertEquals("eng", audio.mLanguage);
        assertEquals(DRMContent.AudioCodec.AAC_LC, audio.mAudioCodec);

        // The second chunk omits t, so its start is the first chunk's t of 0 plus its d of
        // 20000000, giving 20000000.
        assertEquals(20000000L, manifest.getClientManifest().getVideoStream().getChunks().get(1).getStartTime());
    }

    @Test
    public void aDocumentThatIsNoSmoothManifestIsAParseError() {
        MP4Manifest manifest = new MP4Manifest(URI.create("http://localhost/media/movie.ism"), DRMContentFormat.PIFF, false);
        try {
            // A well-formed document with another root element is rejected as a parse error rather
            // than read as an empty manifest.
            manifest.parse("<MPD/>".getBytes(StandardCharsets.UTF_8));
            throw new AssertionError("parsed");
        } catch (DRMAgentException e) {
            assertEquals(DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, e.getDRMError());
        }
    }
}
