/*
 * Paired callbacks for the playout window leaving its window and joining it again.
 */
package uk.co.quarator.smpan.ui;

/**
 * Told when the playout window is detached from its window and attached again.
 */
public interface AttachStateListener {
    void onAttached();

    void onDetached();
}
