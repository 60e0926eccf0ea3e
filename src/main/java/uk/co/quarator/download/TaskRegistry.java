/*
 * Maps each type code to one TaskFactory and creates tasks through it.
 */
package uk.co.quarator.download;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class TaskRegistry {
    private Map<Integer, TaskFactory> factories = new HashMap<Integer, TaskFactory>();

    /**
     * A later factory for the same type replaces the earlier one; returns this for chaining.
     */
    public TaskRegistry register(TaskFactory factory) {
        factories.put(factory.getType(), factory);
        return this;
    }

    /**
     * An unregistered type yields a null factory and a NullPointerException. The type check runs
     * only when assertions are enabled.
     */
    public Task create(String id, int type, URI uri) {
        TaskFactory factory = factories.get(type);
        Task task = factory.create(id, uri);
        assert task.getType() == factory.getType();
        return task;
    }
}
