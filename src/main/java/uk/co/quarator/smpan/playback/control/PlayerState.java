/*
 * Mutable status holder with a single ready flag.
 */
package uk.co.quarator.smpan.playback.control;

public class PlayerState {
    public boolean ready;

}
