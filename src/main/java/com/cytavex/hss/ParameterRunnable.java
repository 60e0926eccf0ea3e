/*
 * Response and error share one Object argument, so implementations must type-check it.
 */
package com.cytavex.hss;

/**
 * A callback that takes one value: the licence response, or the error that ended the request (null
 * meaning success).
 */
public interface ParameterRunnable {
    void run(Object parameter);
}
