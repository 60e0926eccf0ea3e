package uk.co.quarator.smpan.ui.transportcontrols;

/**
 * The play, pause and seek controls of the playout window.
 */
public interface TransportControlsView {
}
