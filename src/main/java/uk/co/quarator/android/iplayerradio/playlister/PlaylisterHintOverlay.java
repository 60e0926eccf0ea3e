/*
 * Builds a full-screen popup that dims the screen, leaves a full-width strip at the target's
 * height undimmed, draws an arrow from a copy of the add button toward the target, and then fades
 * in a block of hint controls. The static createContentView builds the whole view tree before the
 * PopupWindow is set up, so the constructors only attach the dismiss and launch buttons to it. The
 * dismiss button closes the popup. The launch button forwards to an optional listener.
 */
package uk.co.quarator.android.iplayerradio.playlister;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.view.ArrowHintView;

public class PlaylisterHintOverlay extends PopupWindow {

    /**
     * When this is null, clicks on the launch button do nothing.
     */
    private OnPlaylisterLaunchRequestedListener mOnPlaylisterLaunchRequestedListener = null;

    protected PlaylisterHintOverlay(View contentView) {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setContentView(contentView);
    }

    /**
     * startRect holds the add button's bounds and endRect holds the target's bounds, in the root
     * view's coordinates. createContentView is static so that it can run inside the this(...)
     * argument, before the instance exists.
     */
    public PlaylisterHintOverlay(Context context, Rect startRect, Rect endRect, ArrowHintView.Orientation arrowEndOrientation) {
        this(createContentView(context, startRect, endRect, arrowEndOrientation));

        // connect the dismiss button
        Button dismissBtn = (Button) getContentView().findViewById(R.id.dismiss_button);
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button launchPlaylisterButton = (Button) getContentView().findViewById(R.id.launch_playlister_button);
        launchPlaylisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLaunchPlaylisterButtonClicked();
            }
        });
    }

    public void setOnPlaylisterLaunchRequestedListener(OnPlaylisterLaunchRequestedListener listener) {
        mOnPlaylisterLaunchRequestedListener = listener;
    }

    /**
     * This method is protected so that subclasses can change what a launch click does.
     */
    protected void onLaunchPlaylisterButtonClicked() {
        if (mOnPlaylisterLaunchRequestedListener != null) {
            mOnPlaylisterLaunchRequestedListener.onPlaylisterLaunchRequested();
        }
    }

    private static View createContentView(Context context, Rect startRect, Rect endRect, ArrowHintView.Orientation arrowEndOrientation) {
        Rect insetStartRect = new Rect(startRect);
        Rect insetEndRect = new Rect(endRect);

        // Shrinks the start rect by a quarter of its size on each side and grows the end rect by a
        // quarter on each side. For example, a 100x80 start rect loses 25 and 20 per side and
        // becomes a centred 50x40 rect. A 200-wide end rect gains 50 per side and becomes 300
        // wide.
        insetStartRect.inset(insetStartRect.width() / 4, insetStartRect.height() / 4);
        insetEndRect.inset(-(insetEndRect.width() / 4), -(insetEndRect.height() / 4));

        // make the arrow point at the bottom centre of the enlarged target
        Point endPoint = new Point(insetEndRect.centerX(), insetEndRect.bottom);

        // make the arrow point at the top, left, or right of
        // the add button depending on where the target is
        // relative to the button
        Point startPoint = new Point();
        // The arrow leaves from the right or left edge at mid height when the target lies beyond
        // that edge. Otherwise it leaves from the top edge, directly below the end point. For
        // example, with an inset start rect spanning x 40..60, an end x of 300 starts the arrow at
        // x 60. An end x of 50 starts it at the top, at x 50.
        if (endPoint.x > insetStartRect.right) {
            startPoint.x = insetStartRect.right;
            startPoint.y = insetStartRect.centerY();
        } else if (endPoint.x < insetStartRect.left) {
            startPoint.x = insetStartRect.left;
            startPoint.y = insetStartRect.centerY();
        } else {
            startPoint.x = endPoint.x;
            startPoint.y = insetStartRect.top;
        }

        // the punched-out strip spans the full display width
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The strip's height comes from the original endRect, not the enlarged one, so it matches
        // the target exactly.
        Rect punchRect = new Rect(0, endRect.top, screenWidth, endRect.bottom);

        RelativeLayout rootView = new RelativeLayout(context);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // add the view that darkens the screen except for
        // the punched-out region
        PunchView punchView = new PunchView(context, new Rect[]{punchRect});
        punchView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        rootView.addView(punchView);

        // The dim layer and the arrow each fade in from transparent over 500 ms.
        punchView.setAlpha(0f);
        punchView.animate()
                .alpha(1f)
                .setDuration(500);

        // add the view for the arrow
        ArrowHintView arrowHintView = new ArrowHintView(context);
        arrowHintView.setHintPoints(new PointF(startPoint), new PointF(endPoint), arrowEndOrientation);
        arrowHintView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        rootView.addView(arrowHintView);

        arrowHintView.setAlpha(0f);
        arrowHintView.animate()
                .alpha(1f)
                .setDuration(500);

        // draw a copy of the launch playlister button
        // at its original position
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                startRect.width(),
                startRect.height());
        // The startRect coordinates are used directly as margins from the root's top-left corner,
        // so the copy overlays the button's reported position.
        lp.setMargins(startRect.left, startRect.top, 0, 0);
        ImageView playlisterButton = new ImageView(context);
        playlisterButton.setScaleType(ImageView.ScaleType.CENTER);
        playlisterButton.setImageResource(R.drawable.ic_playlister_add);
        playlisterButton.setLayoutParams(lp);
        rootView.addView(playlisterButton);

        View v = LayoutInflater.from(context).inflate(R.layout.playlister_hint_controls, null);
        rootView.addView(v);
        // UNSPECIFIED specs let the controls report their natural size, which is needed to place
        // them before any layout pass.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthMeasureSpec, heightMeasureSpec);
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        int xBuffer = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
        int yBuffer = context.getResources().getDimensionPixelSize(R.dimen.std_padding);
        // The controls' right edge sits xBuffer left of the arrow's end x, and their bottom edge
        // sits yBuffer above the arrow's start y. For example, endPoint.x 400, width 200 and
        // xBuffer 16 give marginLeft 184.
        int marginLeft = endPoint.x - width - xBuffer;
        int marginTop = startPoint.y - height - yBuffer;
        // Copies the params that addView assigned, then replaces only the margins.
        lp = new RelativeLayout.LayoutParams(v.getLayoutParams());
        lp.setMargins(marginLeft, marginTop, 0, 0);
        rootView.updateViewLayout(v, lp);

        v.setAlpha(0f);
        // The controls wait 1 s, then fade in over 1 s, so they appear after the dim layer and the
        // arrow.
        v.animate()
                .setStartDelay(1000)
                .alpha(1f)
                .setDuration(1000);

        return rootView;
    }

    /**
     * Darkens the whole view and clears the given rects to full transparency. It draws into an
     * offscreen 512x512 bitmap that is scaled to the view's size when drawn.
     */
    static class PunchView extends View {

        private Rect[] mPunches;
        /**
         * The bitmap stays 512x512 whatever the view's size, and onDraw maps between the two
         * sizes.
         */
        private Bitmap mBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        private Canvas mBitmapCanvas = new Canvas(mBitmap);
        private Paint mDarkPaint;
        private Paint mPunchPaint;

        public PunchView(Context context, Rect[] punches) {
            super(context);
            mPunches = punches;
            mDarkPaint = new Paint();
            mDarkPaint.setColor(0xB0000000);
            // SRC mode replaces pixels instead of blending them, so each redraw resets the bitmap
            // to the same shade rather than darkening it further.
            mDarkPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            mPunchPaint = new Paint();
            // With SRC mode, an alpha of 0 writes fully transparent pixels, which punches holes in
            // the dark layer.
            mPunchPaint.setAlpha(0);
            mPunchPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            mPunchPaint.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            // Punch rects are in view pixels, so the bitmap canvas is scaled down by these factors
            // and the bitmap is scaled back up when drawn. For example, in a 1920-high view,
            // scaley is 3.75, so a punch top of 750 lands at bitmap y 200.
            float scalex = ((float) w) / 512;
            float scaley = ((float) h) / 512;
            mBitmapCanvas.drawPaint(mDarkPaint);
            mBitmapCanvas.save();
            mBitmapCanvas.scale(1f / scalex, 1f / scaley);
            for (Rect r : mPunches) {
                mBitmapCanvas.drawRect(r, mPunchPaint);
            }
            mBitmapCanvas.restore();
            canvas.save();
            canvas.scale(scalex, scaley);
            canvas.drawBitmap(mBitmap, 0f, 0f, null);
            canvas.restore();
        }
    }

    /**
     * The listener is notified when the user taps the launch button in the hint.
     */
    public interface OnPlaylisterLaunchRequestedListener {
        public void onPlaylisterLaunchRequested();
    }
}
