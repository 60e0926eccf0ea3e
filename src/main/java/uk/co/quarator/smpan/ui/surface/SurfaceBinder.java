package uk.co.quarator.smpan.ui.surface;

/**
 * Binds a player to the surfaces its video is rendered on.
 */
public interface SurfaceBinder {
}
