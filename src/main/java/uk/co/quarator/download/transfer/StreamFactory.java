/*
 * Creates a Stream for a URI; opening it is left to the caller.
 */
package uk.co.quarator.download.transfer;

import java.net.URI;

public interface StreamFactory {
    Stream open(URI uri);
}
