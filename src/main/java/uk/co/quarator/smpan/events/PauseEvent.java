/*
 * Empty class with no state; its type alone is the message.
 */
package uk.co.quarator.smpan.events;

public class PauseEvent {

}
