/*
 * Final class with no members; the annotation silences unused-declaration warnings.
 */
package uk.co.quarator.smpan.events;

@SuppressWarnings("UnusedDeclaration")
public final class StartEvent {

}
