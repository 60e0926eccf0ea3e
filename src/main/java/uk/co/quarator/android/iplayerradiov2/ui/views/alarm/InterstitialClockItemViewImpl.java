/*
 * One tile of icon, title and optional subtitle that darkens while pressed. Press state goes
 * through setPressed to a PressOverlay, and size changes resize that overlay. When the tile is
 * pressed, draw() renders the whole tile through the overlay, so a half-transparent black tint
 * covers the normal rendering.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.alarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.PressOverlay;

public final class InterstitialClockItemViewImpl extends RelativeLayout {
	private static final String TAG = InterstitialClockItemViewImpl.class.getSimpleName();
	private final TextView titleText;
	private final TextView subtitleText;
	private final ImageView icon;
	private final PressOverlay colorEffect;

	public InterstitialClockItemViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public InterstitialClockItemViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.m_interstitial_clock_item, this, true);

		titleText = (TextView) findViewById(R.id.item_text);
		subtitleText = (TextView) findViewById(R.id.image_text);

		icon = (ImageView) findViewById(R.id.image_view);
		
		// The filter pairs this colour with SRC_ATOP, which blends the colour over drawn pixels
		// while keeping their alpha, so transparent areas stay clear.
		int highlightColor = context.getResources().getColor(R.color.black_opacity_50);
		PorterDuffColorFilter filter = new PorterDuffColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);

		colorEffect = new PressOverlay(this, filter);
	}

	public void setTitle(String title) {
		titleText.setText(title);
	}

	public void setSubtitle(String subtitle) {
		// Setting VISIBLE here lets a later setSubtitle undo hideSubtitle. hideSubtitle uses GONE,
		// so a hidden subtitle takes no space.
		subtitleText.setVisibility(View.VISIBLE);
		subtitleText.setText(subtitle);
	}

	public void hideSubtitle() {
		subtitleText.setVisibility(View.GONE);
	}

	public void setDrawableId(int resId) {
		icon.setImageResource(resId);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Forwards the press state so the next draw() picks the tinted path.
		colorEffect.setPressed(pressed);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the overlay the same size as the view before it is drawn into.
		colorEffect.resize(w, h);
	}

	@Override
	public void draw(Canvas canvas) {
		if (colorEffect.isPressed()) {
			// draw into the overlay's canvas, then copy it tinted onto the real one
			super.draw(colorEffect.beginDraw());
			colorEffect.drawTo(canvas);
		} else {
			super.draw(canvas);
		}
	}

}
