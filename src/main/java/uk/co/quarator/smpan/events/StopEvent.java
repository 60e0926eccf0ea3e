/*
 * Empty class that carries no state; only its type has meaning.
 */
package uk.co.quarator.smpan.events;

public class StopEvent {


}
