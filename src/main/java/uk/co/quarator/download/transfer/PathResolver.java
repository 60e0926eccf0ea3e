/*
 * Maps one URI to a final file location and to a partial-file location.
 */
package uk.co.quarator.download.transfer;

import java.net.URI;

public interface PathResolver {
    URI filePath(URI path);

    URI partialPath(URI path);
}
