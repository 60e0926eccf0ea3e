package uk.co.quarator.smpan.ui.surface;

/**
 * Makes the surfaces media is rendered on.
 */
public interface MediaRenderingSurfaceFactory {
}
