/*
 * Wraps a MediaCodec field, which the constructor never assigns, so it stays null.
 */
package com.cytavex.player;

import android.media.MediaCodec;

public class DecoderWrapper {
	private MediaCodec mMediaCodec = null;

    public DecoderWrapper(String name, String mime) {
	}
}
