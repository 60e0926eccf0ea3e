/*
 * Contract for something that can be started and stopped and that accepts callbacks.
 */
package uk.co.quarator.smpan.sampling;

public interface PlayoutController {
    void start();

    void addCallback(PlayoutCallback playoutCallback);

    void stop();
}
