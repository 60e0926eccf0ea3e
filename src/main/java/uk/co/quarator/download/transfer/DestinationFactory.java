/*
 * Creates a Destination for a given URI path.
 */
package uk.co.quarator.download.transfer;

import java.net.URI;

public interface DestinationFactory {
    Destination open(URI path);
}
