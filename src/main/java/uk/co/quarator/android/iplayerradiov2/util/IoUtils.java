/*
 * Close helpers that accept null: closeQuietly calls close and catches only IOException, so a
 * runtime exception from close still reaches the caller.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

	private IoUtils() {
	}

	/**
	 * Closes the stream if there is one; a failure to close is thrown.
	 */
	public static void close(Closeable closeable) throws IOException {
		if (closeable != null) {
			closeable.close();
		}
	}

	/**
	 * Closes the stream if there is one, ignoring a failure to close.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			close(closeable);
		} catch (IOException ignored) {
		}
	}
}
