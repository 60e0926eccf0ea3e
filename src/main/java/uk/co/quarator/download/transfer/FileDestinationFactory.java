/*
 * Creates a FileDestination for each requested path, which records that file's current length.
 */
package uk.co.quarator.download.transfer;

import java.net.URI;

public class FileDestinationFactory implements DestinationFactory {
    @Override
    public Destination open(URI path) {
        return new FileDestination(path);
    }
}
