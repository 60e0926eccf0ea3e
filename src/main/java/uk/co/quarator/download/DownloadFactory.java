/*
 * Builds a Download by creating one task per metadata endpoint through the TaskRegistry. Each task
 * uses the endpoint's code as its type and the endpoint's URI as its source, and is keyed by the
 * endpoint key. Every download gets its own stopwatch backed by the system clock.
 */
package uk.co.quarator.download;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DownloadFactory implements DownloadBuilder {
    private final TaskRegistry registry;

    public DownloadFactory(TaskRegistry registry) {
        this.registry = registry;
    }

    @Override
    public Download build(Metadata2 metadata) {
        Set<Map.Entry<String, Endpoint>> endpoints = metadata.getEndpoints().entrySet();

        HashMap<String, Task> tasks = new HashMap<String, Task>();

        for (Map.Entry<String, Endpoint> endpoint : endpoints) {
            Endpoint value = endpoint.getValue();
            tasks.put(endpoint.getKey(), registry.create(metadata.getId(), value.getCode(), value.getUri()));
        }

        return new Download(metadata.getId(), metadata.getMetadata(), tasks, new SystemStopwatch(new SystemClock2()));
    }
}
