/*
 * Holds the fixed id, name and thread count of one request category; the two-argument constructor
 * falls back to a single thread.
 */
package com.cytavex.tools.requests;

/**
 * A named pool of request threads; each category gets its own executor in RequestExecutorService.
 */
public class RequestCategory {
    /** Thread count used when a category is created without one. */
    public static final int DEFAULT_THREAD_NUMBER = 1;

    private final int id;
    private final String name;
    private final int threadNumber;

    public RequestCategory(int id, String name, int threadNumber) {
        this.id = id;
        this.name = name;
        this.threadNumber = threadNumber;
    }

    public RequestCategory(int id, String name) {
        // Delegating keeps the default in one place, so changing DEFAULT_THREAD_NUMBER changes
        // every category built this way.
        this(id, name, DEFAULT_THREAD_NUMBER);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getThreadNumber() {
        return threadNumber;
    }
}
