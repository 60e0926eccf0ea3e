// Stand-in for ExoPlayer r1's ParserException (r1 is not served).
package com.google.android.exoplayer;

import java.io.IOException;

public class ParserException extends IOException {
    public ParserException(String message) {
        super(message);
    }
}
