/*
 * Parses small playlists from UTF-8 strings with M3u8Parser. Each test checks whether the playlist
 * is classed as a master and which URLs it lists, in file order.
 */
package uk.co.quarator.android.iplayerradio.m3u8;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class M3u8ParserTest {

    private static M3u8 parse(String playlist) throws M3u8Parser.M3u8ParserException {
        return M3u8Parser.parseInputStream(new ByteArrayInputStream(playlist.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void aPlaylistOfStreamsOnlyIsAMaster() throws Exception {
        M3u8 m3u8 = parse("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=128000\nhigh.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=48000\nlow.m3u8\n");
        // With only EXT-X-STREAM-INF entries the playlist is a master, and its URLs are the
        // variant lines in order.
        assertTrue(m3u8.isMaster());
        assertEquals(Arrays.asList("high.m3u8", "low.m3u8"), m3u8.getUrls());
    }

    @Test
    public void aPlaylistOfSegmentsIsNotAMaster() throws Exception {
        M3u8 m3u8 = parse("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg1.aac\n#EXTINF:10,\nseg2.aac\n");
        // Segments after EXTINF tags make a playlist that is not a master, yet their lines are
        // still returned as URLs.
        assertFalse(m3u8.isMaster());
        assertEquals(Arrays.asList("seg1.aac", "seg2.aac"), m3u8.getUrls());
    }

    @Test(expected = M3u8Parser.M3u8ParserException.class)
    public void aPlaylistWithoutTheHeaderIsRefused() throws Exception {
        // Without the leading #EXTM3U line, the whole playlist is refused.
        parse("#EXTINF:10,\nseg1.aac\n");
    }
}
