/*
 * Declares a SurfaceBinder that holds a player, a rendering-surface factory and a video output
 * listener, with no body of its own.
 */
package uk.co.quarator.smpan

import uk.co.quarator.smpan.playback.VideoOutputListener
import uk.co.quarator.smpan.ui.surface.MediaRenderingSurfaceFactory
import uk.co.quarator.smpan.ui.surface.SurfaceBinder

/**
 * All three dependencies are private vals, so they cannot be reassigned or read from outside.
 */
class SmpSurfaceBinder(private val smp: SmpPlayer,
                       private val mediaLayerMediaRenderingSurfaceFactory: MediaRenderingSurfaceFactory,
                       private val videoOutputListener: VideoOutputListener) : SurfaceBinder
