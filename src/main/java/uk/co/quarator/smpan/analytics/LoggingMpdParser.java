/*
 * Parses DASH manifests with ExoPlayer's parser while mirroring every byte it reads into a string
 * buffer. If parsing throws an IOException, the code raises a ParserException whose message holds
 * the original message, the headers from headerSource and the captured body text. The wrapping
 * stream overrides only single-byte read, so bulk reads by the parser go through InputStream's
 * default byte-by-byte loop and each byte is copied exactly once.
 */
package uk.co.quarator.smpan.analytics;

import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;

public class LoggingMpdParser extends MediaPresentationDescriptionParser {

    /**
     * By default no headers are supplied, so the failure message contains "headers=[]".
     */
    private HeadersProvider headerSource = new HeadersProvider() {
        @Override
        public Map<String, String> headers() {
            return Collections.emptyMap();
        }
    };

    public LoggingMpdParser(){
        super();
    }

    @Override
    public MediaPresentationDescription parse(String s, InputStream is) throws ParserException {

        final StringBuilder loggableStream = new StringBuilder();

        // Copies every byte read into loggableStream so the body can be reported on failure.
        InputStream copyStream = new InputStream() {
            // This 4-byte scratch buffer is reused for every byte read, and it is rewound after
            // each use so the next read starts at position 0.
            private ByteBuffer buffer = ByteBuffer.allocateDirect(4);
            @Override
            public int read() throws IOException {
                int byteRead = is.read();
                if(byteRead >= 0) {
                    byte[] bytes = new byte[4];
                    // The byte value (0 to 255) is written as a big-endian int and decoded as a
                    // single UTF-32 code point, so byte b becomes the character with code b; for
                    // example 0x41 gives 'A', and a multi-byte UTF-8 sequence shows up as one
                    // character per byte.
                    buffer.asIntBuffer().put(byteRead).rewind();
                    buffer.get(bytes);
                    buffer.rewind();

                    loggableStream.append(new String(bytes, "UTF-32"));
                }
                // The value passed back includes -1 at end of stream, so the parser sees the
                // underlying stream's end unchanged.
                return byteRead;
            }
        };

        try {
            return super.parse(s, copyStream);
        } catch (IOException ioException){
            String metricData = "headers=".concat(headerSource.headers().entrySet().toString());
            String memoryStream = "body=".concat(loggableStream.toString());
            // The body holds only the bytes the parser consumed before it failed, not the rest of
            // the stream.
            throw new ParserException(ioException.getMessage() + " " + metricData + " " + memoryStream);
        }
    }
}
