/*
 * Contract for objects that build a text description of some state on demand.
 */
package uk.co.quarator.smpan.accessibility;

public interface AccessibilityDescription {
    String describe();
}
