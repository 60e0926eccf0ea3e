/*
 * Inflates a sign-in prompt with four call-to-action buttons, a title and a background image, and
 * forwards each button tap to one replaceable CtaListener. The listener field starts as
 * CtaListener.NONE, so taps that come before setBBCIdCTAListener still have an object to call.
 * setDismissable switches both the later button's visibility and the title text. The background is
 * scaled to the screen width at construction and again on every configuration change.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.msi;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.contracts.msi.MsiView;

public final class MsiViewImpl extends RelativeLayout implements MsiView {
	
	/**
	 * The click handlers call this with no null check, so it starts as NONE and callers should not
	 * set it to null.
	 */
	private MsiView.CtaListener ctaListener = CtaListener.NONE;
	private View signInButton;
	private View registerButton;
	private View doItLaterButton;
	private View whySignInButton;
	private TextView titleView;
	private ImageView backgroundView;

	public MsiViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MsiViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater.from(context).inflate(R.layout.m_msi_view, this, true);
		signInButton = findViewById(R.id.sign_in_btn);
		registerButton = findViewById(R.id.register_btn);
		doItLaterButton = findViewById(R.id.do_it_later_btn);
		whySignInButton = findViewById(R.id.why_sign_in_btn);
		titleView = (TextView) findViewById(R.id.msi_title);
		backgroundView = (ImageView) findViewById(R.id.msi_background);
		
		// Each handler reads the field at tap time, so a listener set after construction still
		// receives every tap.
		signInButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ctaListener.onSignInClicked();
			}
		});
		
		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ctaListener.onRegisterClicked();		
			}
		});
		
		doItLaterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ctaListener.onDoItLaterClicked();		
			}
		});
		
		whySignInButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ctaListener.onWhySignInClicked();		
			}
		});
		
		// Runs last because it needs backgroundView assigned and a drawable already set by the
		// inflated layout.
		scaleBackground();
	}

	@Override
	public void setDismissable(boolean dismissable) {
		// INVISIBLE rather than GONE keeps the button's space, so the other buttons do not move
		// when it is hidden.
		doItLaterButton.setVisibility(dismissable?VISIBLE:INVISIBLE);
		titleView.setText(dismissable?R.string.msi_title_dismissable : R.string.msi_title);
	}

	@Override
	public void setBBCIdCTAListener(CtaListener ctaListener) {
		this.ctaListener = ctaListener;
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// widthPixels changes on rotation, so the scale must be worked out again.
		scaleBackground();
	}
	
	// Scales the background image so that its width matches the screen width.
	private void scaleBackground() {
		Matrix bgMatrix = new Matrix();
		float imageWidth = backgroundView.getDrawable().getIntrinsicWidth();
		float targetWidth = getResources().getDisplayMetrics().widthPixels;
		// For example, a 720 px wide image on a 1080 px wide screen gives 1.5, and the same factor
		// on both axes keeps the aspect ratio.
		float scale = targetWidth / imageWidth;
		// setScale on a fresh matrix replaces any earlier scale, so repeated calls do not stack.
		bgMatrix.setScale(scale, scale);
		backgroundView.setImageMatrix(bgMatrix);
		// The ImageView applies the image matrix only with the MATRIX scale type.
		backgroundView.setScaleType(ImageView.ScaleType.MATRIX);
	}
}
