/*
 * Creates tasks of one type code for a download id and URI.
 */
package uk.co.quarator.download;

import java.net.URI;

public interface TaskFactory {
    int getType();

    Task create(String downloadId, URI uri);
}
