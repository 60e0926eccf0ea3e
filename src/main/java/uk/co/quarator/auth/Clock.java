package uk.co.quarator.auth;

/**
 * Lets tests supply a fixed time.
 */
interface Clock {

    /**
     * @return The current time in milliseconds.
     */
    long now();

}
