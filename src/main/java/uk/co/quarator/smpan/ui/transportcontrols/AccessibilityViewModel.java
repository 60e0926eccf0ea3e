package uk.co.quarator.smpan.ui.transportcontrols;

/**
 * The state of the playout controls that accessibility node info is decorated from.
 */
public interface AccessibilityViewModel {
}
