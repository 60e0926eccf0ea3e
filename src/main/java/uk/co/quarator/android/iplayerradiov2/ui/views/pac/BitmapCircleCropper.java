/*
 * Scales a source bitmap into a width-by-height frame and keeps only the part inside the largest
 * centred circle. cropToCircle first paints an opaque white disc, then draws the source over it
 * with MULTIPLY blending. Where the disc is missing, the transparent destination makes the result
 * transparent; inside it, the white leaves the source colour unchanged. One output bitmap and
 * canvas are reused across calls, so the bitmap returned is written over by the next call of the
 * same size.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public final class BitmapCircleCropper {

    private final Rect sourceRect = new Rect();
    private final Rect targetRect = new Rect();
    private final Canvas canvas;
    private final Paint circlePaint;
    private final Paint bitmapPaint;
    private Bitmap cachedBitmap;

    public BitmapCircleCropper() {
        canvas = new Canvas();
        circlePaint = new Paint();
        circlePaint.setColor(0xffffffff);
        circlePaint.setAntiAlias(true);
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        // MULTIPLY gives the product of source and destination alpha, so the source survives only
        // where the white disc was drawn.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }

    public Bitmap cropToCircle(Bitmap source, int width, int height) {
        // Integer division happens before the float conversion, so a width of 101 gives a centre
        // of 50.0, not 50.5.
        float halfWidth = width / 2;
        float halfHeight = height / 2;
        // The smaller half-side is used so the circle fits the frame: 200x100 gives radius 50.
        float radius = Math.min(halfHeight, halfWidth);
        Bitmap bitmap = obtainBitmap(width, height);
        canvas.setBitmap(bitmap);
        canvas.drawColor(0x00000000);
        canvas.drawCircle(halfWidth, halfHeight, radius, circlePaint);
        updateRects(source, width, height);
        canvas.drawBitmap(source, sourceRect, targetRect, bitmapPaint);
        return bitmap;
    }

    private void updateRects(Bitmap source, int width, int height) {
        sourceRect.set(0, 0, source.getWidth(), source.getHeight());
        targetRect.set(0, 0, width, height);
    }

    /**
     * A new bitmap is allocated only when no bitmap is cached or the size differs; otherwise the
     * same bitmap is handed out again.
     */
    private Bitmap obtainBitmap(int width, int height) {
        Bitmap bitmap = cachedBitmap;
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return cachedBitmap;
    }

}
