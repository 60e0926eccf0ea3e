/*
 * Checks that when LoggingMpdParser cannot parse a truncated manifest, it throws a ParserException
 * whose message ends with the empty header list and the exact body bytes it read.
 */
package uk.co.quarator.smpan.analytics;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.android.exoplayer.ParserException;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class LoggingMpdParserTest {

    @Test
    public void tellsTheHeadersAndTheBodyReadWhenAManifestCannotBeParsed() throws Exception {
        try {
            new LoggingMpdParser().parse("http://localhost/a.mpd", new ByteArrayInputStream("<MPD><Per".getBytes("UTF-8")));
            fail();
        } catch (ParserException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith(" headers=[] body=<MPD><Per"));
        }
    }
}
