/*
 * Draws a pressed-state look for a view through an off-screen bitmap. While pressed, the view's
 * drawing code calls beginDraw to get a cleared canvas backed by the bitmap, draws into it, then
 * calls drawTo to copy the bitmap onto the real canvas through a paint carrying the given colour
 * filter. setPressed changes the state and invalidates the view, and setWillNotDraw(false) ensures
 * the view's draw code runs at all.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;

public class PressOverlay {

    private boolean pressed = false;
    private View view;
    private Bitmap bitmap;
    private Paint paint;
    private Canvas canvas;
    
    public PressOverlay(View view, ColorFilter colourFilter) {
        view.setWillNotDraw(false);
        this.view = view;
        paint = new Paint();
        paint.setColorFilter(colourFilter);
        // A view that has not been laid out yet has no size, so the bitmap and canvas are created
        // later by resize; a non-positive size passed to resize is ignored too.
        if (this.view.getWidth() > 0 && this.view.getHeight() > 0) {
			bitmap = Bitmap.createBitmap(this.view.getWidth(), this.view.getHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
    }

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
		view.invalidate();
	}
	
	public void resize(int width, int height){
		if (width > 0 && height > 0) {
			if (bitmap!=null)
				bitmap.recycle();
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			if(canvas == null){
				canvas = new Canvas(bitmap);
			}
			canvas.setBitmap(bitmap);
		}
	}

	public boolean isPressed() {
		return pressed;
	}

	public Canvas beginDraw() {
		if (!pressed) {
			throw new IllegalStateException("Should not call this method unless pressed");
		}
		
		canvas.drawColor(0x0, PorterDuff.Mode.CLEAR);
        return canvas;
    }

	public void drawTo(Canvas canvas) {
		if (!pressed) {
			throw new IllegalStateException("Should not call this method unless pressed");
		}

        canvas.drawBitmap(bitmap, 0, 0, paint);
	}
}
