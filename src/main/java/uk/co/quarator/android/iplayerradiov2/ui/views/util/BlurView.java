/*
 * Draws blurredBitmap, a field this class only clears, over its own area with a fading tint.
 * startBlur resets the state, sets blurring and registers a pre-draw listener that holds this
 * view. stopBlur and detaching unregister it. While blurring, onDraw draws the bitmap scaled by
 * scaleFactor and shifted so that it lines up with the root view. For the first frameDuration
 * frames it also overlays a tint whose alpha falls, and it invalidates to keep this going.
 * blurBitmap blurs a bitmap into a mutable copy and paints overlayColor over it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.graphics.ColourHelper;

public final class BlurView extends View {

    private static final String TAG = BlurView.class.getSimpleName();

    private Rect parentBounds = new Rect();
    private Rect viewBounds = new Rect();

    Bitmap blurredBitmap;
    private float scaleFactor = 1f;
    private final int tintColor;
    private int overlayColor;
    private final int blurRadius;
    boolean blurring = false;
    int frameCount = 0;
    Canvas drawingCanvas;
    private BlurPreDrawListener preDrawListener = new BlurPreDrawListener(this);

    public BlurView(Context context) {
        this(context, null, 0);
    }

    public BlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int overlayMaxRadius = context.getResources().getDimensionPixelSize(R.dimen.blur_radius);
        // Clamps the radius to 3..7 pixels: a dimension of 12px gives 7, and 2px gives 3.
        blurRadius = Math.max(Math.min(overlayMaxRadius, 7), 3);
        overlayColor = readOverlayColor(context, attrs);
        tintColor = ColourHelper.toTintColour(overlayColor);
    }

    @Override protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (blurring) {

            View parent = getRootView();

            if (blurredBitmap != null) {

                // frameCount only advances once a bitmap exists, so the tint fade starts with the
                // first blurred frame.
                if (isBlurActive()) {
                    ++frameCount;
                }

                // Both rects are in screen coordinates; if either view has no visible part, the
                // bitmap is skipped for this frame.
                if (parent.getGlobalVisibleRect(parentBounds) && getGlobalVisibleRect(viewBounds)) {

                    int dx = (viewBounds.left - parentBounds.left);
                    int dy = (viewBounds.top - parentBounds.top);

                    canvas.save();
                    // Shifts by this view's offset from the root, so the bitmap's origin meets the
                    // root's top-left. For example, a view 100px below the root's top draws the
                    // bitmap 100px higher.
                    canvas.translate(-dx, -dy);
                    canvas.scale(scaleFactor, scaleFactor);
                    canvas.drawBitmap(blurredBitmap, 0, 0, null);
                    canvas.restore();
                }
            }

            if (isBlurActive()) {
                // Fade the tint out over frameDuration frames
                canvas.drawColor((255 - frameCount * 255 / frameDuration) << 24 | tintColor);
                // Requests another frame until frameCount reaches frameDuration.
                invalidate();
            }
        }
    }

    private boolean isBlurActive() {
        return frameCount < frameDuration;
    }

    private final static int frameDuration = 20;

    private Bitmap createScaledBitmap(View parent, int scale) {
        // Rounds up so the bitmap covers the whole parent: a width of 1081 at scale 8 gives 136
        // rather than 135.
        return Bitmap.createBitmap((int) Math.ceil((float) parent.getWidth() / scale), (int) Math.ceil((float) parent.getHeight() / scale), Bitmap.Config.ARGB_8888);
    }

    private int readOverlayColor(Context context, AttributeSet attrs) {
        TypedArray values = context.getTheme().obtainStyledAttributes(attrs, uk.co.quarator.android.styleable.Styleable.BlurViewOverlayColor, 0, 0);
        // Falls back to the fixed default colour when the attribute is absent.
        return values.getInteger(0, 0xE0101010);
    }

    public void startBlur() {
        // Cleared before blurring is set, so an earlier bitmap and frame count are never reused.
        resetBlur();
        blurring = true;
        registerPreDraw();
        invalidate();
    }

    private void registerPreDraw() {
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    private void resetBlur() {
        blurredBitmap = null;
        frameCount = 0;
    }

    public void stopBlur() {
        unregisterPreDraw();
        blurring = false;
        resetBlur();
    }

    private boolean isLaidOut(View view) {
        return view.getWidth() > 0 && view.getHeight() > 0;
    }

    private void unregisterPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterPreDraw();
    }

    private Bitmap blurBitmap(Bitmap bitmap) {
        // onDraw enlarges the stored bitmap by this factor when drawing it.
        scaleFactor = 8f;
        Bitmap scaledBitmap = BitmapBlur.blur(bitmap, blurRadius);
        Bitmap blurredBitmap = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A Canvas needs a mutable bitmap, so a mutable ARGB_8888 copy is made and the
        // intermediate blur output is recycled; the input bitmap is untouched.
        scaledBitmap.recycle();

        Canvas canvas = new Canvas(blurredBitmap);
        canvas.drawColor(overlayColor);
        return blurredBitmap;
    }

    public boolean isDrawingTo(Canvas canvas) {
        // Matches only the exact canvas instance held in drawingCanvas; null never matches.
        return drawingCanvas != null && drawingCanvas == canvas;
    }

}
