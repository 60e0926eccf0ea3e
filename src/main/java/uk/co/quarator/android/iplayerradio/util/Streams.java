package uk.co.quarator.android.iplayerradio.util;

import java.io.Closeable;
import java.io.IOException;

public final class Streams {

    private Streams() {
    }

    /**
     * Closes the stream, if any, ignoring a failure to close it.
     */
    public static void ignorantClose(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing more can be done with it
            }
        }
    }
}
