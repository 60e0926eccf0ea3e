/*
 * Exposes an id, endpoints keyed by string, and string-to-string metadata.
 */
package uk.co.quarator.download;

import java.util.Map;

public interface Metadata2 {
    Map<String, Endpoint> getEndpoints();
    Map<String, String> getMetadata();
    String getId();

}
