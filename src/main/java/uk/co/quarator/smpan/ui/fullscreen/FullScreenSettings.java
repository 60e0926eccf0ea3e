/*
 * Marker interface with no methods; AndroidFullScreenSettings implements it and
 * FullScreenController keeps one.
 */
package uk.co.quarator.smpan.ui.fullscreen;

public interface FullScreenSettings {
}
