package uk.co.quarator.events;

/**
 * A simple handler of runtime exceptions.
 */
public interface ErrorHandler {
    /**
     * Receives runtime exceptions thrown by bus listeners.
     */
    void handleError(RuntimeException exception);
}
