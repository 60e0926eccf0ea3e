/*
 * Carries no data; an instance differs from other empty classes only by its type.
 */
package uk.co.quarator.smpan.events;

public class PlayEvent {

}
