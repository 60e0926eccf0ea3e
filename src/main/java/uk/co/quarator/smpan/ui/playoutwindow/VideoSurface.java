/*
 * A SurfaceView that registers itself as its own holder's callback. It passes surface creation and
 * destruction, with the holder's Surface, to at most one listener.
 */
package uk.co.quarator.smpan.ui.playoutwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface video is drawn on; its listener hears when the surface comes and goes.
 */
public class VideoSurface extends SurfaceView implements SurfaceHolder.Callback {
    private PlayoutWindowEvents.SurfaceListener surfaceListener;

    public VideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The callback is in place from construction, but a surface created before
        // setSurfaceListener is called is not reported later.
        getHolder().addCallback(this);
    }

    /**
     * A later call replaces the listener, and null stops the forwarding.
     */
    public void setSurfaceListener(PlayoutWindowEvents.SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceAvailable(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceDestroyed(holder.getSurface());
        }
    }
}
