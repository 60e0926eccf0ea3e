/*
 * A callback with no arguments, run when the user acts on a control.
 */
package uk.co.quarator.smpan.ui;

/**
 * Told when the user acts on a control.
 */
public interface ActionListener {
    void onAction();
}
