package uk.co.quarator.android.iplayerradio.m3u8;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses the contents of an InputStream into an M3u8, catching any
 * cases where the input is not in the appropriate format.
 */
public class M3u8Parser {

    /**
     * A null stream, a read error or a first line other than "#EXTM3U" all raise
     * M3u8ParserException.
     */
    public static M3u8 parseInputStream(InputStream is)
            throws M3u8ParserException {
    	M3u8LineReader reader = null;
        try {
    		reader = new M3u8LineReader(is);
        } catch (NullPointerException e) {
        	throw new M3u8ParserException(e);
        }
        M3u8 m3u8 = new M3u8();
        String line = null;
        try {
            line = reader.readLine();
        } catch (IOException e) {
            throw new M3u8ParserException(e);
        }
        // The first line should always be #EXTM3U
        if (line == null || !line.equals("#EXTM3U")) {
            throw new M3u8ParserException();
        }

        boolean hasStreamBeenAdded = false;
        boolean hasNonStreamBeenAdded = false;
        
        // The following lines contain metadata and urls
        while (true) {
            try {
                line = reader.readLine();
            } catch (IOException e) {
                throw new M3u8ParserException(e);
            }
            // null means the end of this stream
            if (line == null) {
            	// Only a playlist whose tagged entries are all EXT_X_STREAM_INF counts as a
            	// master; any other tag, or no tags at all, makes it a single stream.
            	if(hasStreamBeenAdded && !hasNonStreamBeenAdded) {
            		m3u8.setIsMaster(true);
            	} else {
            		m3u8.setIsMaster(false);
            	}
                break;
            }
            // One tag may be present on any one line
            for (M3u8.Tag tag : M3u8.Tag.values()) {
                if (line.startsWith(tag.getPattern())) {
                    String urlLine = null;
                    try {
                        urlLine = reader.readLine();
                    } catch (IOException e) {
                        throw new M3u8ParserException(e);
                    }
                    m3u8.addUrl(urlLine);
                    if(tag.equals(M3u8.Tag.EXT_X_STREAM_INF)) {
                    	hasStreamBeenAdded = true;
                    } else {
                    	hasNonStreamBeenAdded = true;
                    }
                }
            }
        }
        return m3u8;
    }

    public static class M3u8ParserException extends Exception {
        public M3u8ParserException() {
            super();
        }

        public M3u8ParserException(String detailMessage) {
            super(detailMessage);
        }

        public M3u8ParserException(Throwable throwable) {
            super(throwable);
        }
    }
}
