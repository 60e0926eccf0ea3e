/*
 * A media route button that draws its own icon drawable instead of relying on the default one. The
 * icon and the optional tint come from styled attributes, and the icon is centred inside the
 * padding. The icon is kept in step with the view's drawable state and visibility. An
 * AnimationDrawable frame is started whenever the state changes onto it. Clicks are reported to
 * the cast manager's stats callback before the normal route handling, and the button shows or
 * hides itself as cast availability changes.
 */
package uk.co.quarator.cast;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.libraries.cast.companionlibrary.BBCStatsEnabledVideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.BaseCastConsumer;

public class BBCCastButton extends MediaRouteButton implements BaseCastConsumer {

    private static final String TAG = "BBCCastButton";

    private Drawable icon;

    private int iconColor;
    private int minWidth;
    private int minHeight;

    public BBCCastButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.mediaRouteButtonStyle);
    }

    public BBCCastButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BBCCastButton, defStyleAttr, 0);

        // The colour must be read before setIcon, because setIcon applies the tint only when
        // iconColor is nonzero. A colour of 0 therefore means no tint.
        iconColor = a.getColor(R.styleable.BBCCastButton_iconColor, 0);
        setIcon(a.getDrawable(R.styleable.BBCCastButton_routeEnabledDrawable));

        minWidth = a.getDimensionPixelSize(R.styleable.BBCCastButton_android_minWidth, 0);
        minHeight = a.getDimensionPixelSize(R.styleable.BBCCastButton_android_minHeight, 0);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (icon != null) {
            int[] myDrawableState = getDrawableState();
            // The icon is a state-aware drawable, so the current frame can change here. If the new
            // frame is an AnimationDrawable, it is started.
            icon.setState(myDrawableState);
            if (icon.getCurrent() instanceof AnimationDrawable) {
                final AnimationDrawable ad = (AnimationDrawable)icon.getCurrent();
                ad.start();
            }
            invalidate();
        }
    }

    private void setIcon(Drawable icon) {
        if (this.icon != null) {
            // Detaching the old drawable stops it from invalidating or scheduling frames on this
            // view after it has been replaced.
            this.icon.setCallback(null);
            unscheduleDrawable(this.icon);
        }
        this.icon = icon;
        if (icon != null) {
            if (iconColor != 0) {
                icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            }
            icon.setCallback(this);
            icon.setState(getDrawableState());
            // The icon starts out with the same visibility as the view, and false leaves any
            // animation position as it is.
            icon.setVisible(getVisibility() == VISIBLE, false);

        }
        refreshDrawableState();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidations and animation frames scheduled by the icon would be ignored.
        return super.verifyDrawable(who) || who == icon;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        if (getBackground() != null) {
            DrawableCompat.jumpToCurrentState(getBackground());
        }
        if (icon != null) {
            DrawableCompat.jumpToCurrentState(icon);
        }
    }

    @Override
        public void setVisibility(int visibility) {
            super.setVisibility(visibility);

            if (icon != null) {
                // Keeps the icon's visible flag matching the view, so its animations know when the
                // view is hidden.
                icon.setVisible(getVisibility() == VISIBLE, false);
            }
    }

    @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            // minWidth and minHeight are compared with the bare icon size, and padding is added
            // afterwards. For example, minWidth 48, an icon 24 wide and padding 8 on each side
            // give 64 under UNSPECIFIED, min(100, 64) = 64 under AT_MOST 100, and the spec size
            // under EXACTLY.
            int width = Math.max(minWidth, (icon != null) ? icon.getIntrinsicWidth() : 0);
            int height = Math.max(minHeight, (icon != null) ? icon.getIntrinsicHeight() : 0);

            switch (widthMode) {
                case MeasureSpec.AT_MOST:
                    width = Math.min(widthSize, width + getPaddingLeft() + getPaddingRight());
                    break;
                case MeasureSpec.EXACTLY:
                    width = widthSize;
                    break;
                case MeasureSpec.UNSPECIFIED:
                    width += getPaddingLeft() + getPaddingRight();
                    break;
            }

            switch (heightMode) {
                case MeasureSpec.AT_MOST:
                    height = Math.min(heightSize, height + getPaddingTop() + getPaddingBottom());
                    break;
                case MeasureSpec.EXACTLY:
                    height = heightSize;
                    break;
                case MeasureSpec.UNSPECIFIED:
                    height += getPaddingTop() + getPaddingBottom();
                    break;
            }

            setMeasuredDimension(width, height);
        }

    @Override
    protected void onDraw(Canvas canvas) {
        if (icon != null) {

            final int left = getPaddingLeft();
            final int right = getWidth() - getPaddingRight();
            final int top = getPaddingTop();
            final int bottom = getHeight() - getPaddingBottom();

            int iconWidth = icon.getIntrinsicWidth();
            int iconHeight = icon.getIntrinsicHeight();

            // Centres the icon at its intrinsic size in the padded area. For example, width 64
            // with padding 8 gives a left edge of 8 and a right edge of 56, so a 24-wide icon is
            // drawn from 8 + (48 - 24) / 2 = 20.
            final int drawLeft = left + (right - left - iconWidth) / 2;
            final int drawTop = top + (bottom - top - iconHeight) / 2;

            icon.setBounds(drawLeft, drawTop, drawLeft + iconWidth, drawTop + iconHeight);
            icon.draw(canvas);
        }
    }

    @Override
    public boolean performClick() {
        BBCStatsEnabledVideoCastManager castManager = BBCStatsEnabledVideoCastManager.getInstance();

        // The stats callback fires before super.performClick, so a click is recorded even if the
        // route handling that follows does nothing.
        castManager.getBBCCastStatsCallback().castIconClicked();

        return super.performClick();
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectivityRecovered() {

    }

    @Override
    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onCastAvailabilityChanged(boolean castPresent) {
        // GONE rather than INVISIBLE, so the button takes no layout space when no cast device is
        // present.
        setVisibility(castPresent ? VISIBLE : GONE);
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onDeviceSelected(CastDevice device) {

    }

    @Override
    public void onReconnectionStatusChanged(int status) {

    }

    @Override
    public void onUiVisibilityChanged(boolean visible) {

    }
}
