/*
 * Carries no fields or methods, so only the type itself distinguishes an instance.
 */
package uk.co.quarator.smpan.events;

public class CloseEvent {
}
