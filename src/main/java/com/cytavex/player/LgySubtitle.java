/*
 * Holds one subtitle's content, either a bitmap or a text, along with an id, a duration and a
 * placement given as fractions of a container's size. show() builds an ImageView or a TextView and
 * adds it to a FrameLayout, turning those fractions into pixel margins from the container's
 * current width and height. hide() removes that view again, so it only has an effect after a
 * show() call that added something. Each instance copies the static defaults when it is created,
 * so changing a static default affects only subtitles created afterwards.
 */
package com.cytavex.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class LgySubtitle {
	/**
	 * Margins and extents are fractions of the container: by default the box starts 10% from the
	 * left and 70% from the top, and spans 80% of the width and 30% of the height.
	 */
	public static double sDefaultLeftMargin = .1;
	public static double sDefaultTopMargin = .7;
	public static int sDefaultVerticalAlignment = Gravity.TOP;
	public static int sDefaultHorizontalAlignment = Gravity.LEFT;
	public static double sDefaultVerticalExtent = .3;
	public static double sDefaultHorizontalExtent = .8;
	public static int sDefaultColor = Color.WHITE;
	/**
	 * ARGB with alpha zero, so there is no visible background.
	 */
	public static int sDefaultBackgroundColor = 0x0;
	/**
	 * Below 5, so it is scaled by container height: 0.67 * 720 / 15 = 32.16, drawn as 32 px.
	 */
	public static float sDefaultTextSize = .67f;
	public static int sDefaultTextGravity = Gravity.CENTER;


	// margin
	private double mLeftMargin = sDefaultLeftMargin;
	/**
	 * Per-instance copies of the static defaults, taken when the object is constructed.
	 */
	private double mTopMargin = sDefaultTopMargin;
	private int mVerticalAlignment = sDefaultVerticalAlignment;
	private int mHorizontalAlignment = sDefaultHorizontalAlignment;
	private double mVerticalExtent = sDefaultVerticalExtent;
	private double mHorizontalExtent = sDefaultHorizontalExtent;

	private int mId;
	private long mDuration;

	/**
	 * Set by show() and read by hide(), which needs it to know where to remove the view from.
	 */
	private FrameLayout mContainer;
	/**
	 * Null until show() builds a view, so getView() returns null before then.
	 */
	private View mView;
	/**
	 * When set, takes precedence over mText in show().
	 */
	private Bitmap mBitmap;
	private String mText;

	// subtitle text style
	private int mColor = sDefaultColor;
	private int mBackgroundColor = sDefaultBackgroundColor;
	private float mTextSize = sDefaultTextSize;
	private int mTextAlignment = sDefaultTextGravity;

	public LgySubtitle(int id) {
		mId = id;
	}

	public LgySubtitle(int id, String text) {
		mId = id;
		mText = text;
	}


	public View getView() {
		return mView;
	}

	public void setBitmap(Bitmap bm) {
		mBitmap = bm;
	}

	/**
	 * The argument is not read; returns whatever setBitmap stored, possibly null.
	 */
	public Bitmap getBitmap(Bitmap bm) {
		return mBitmap;
	}

	public long getDuration() {
		return mDuration;
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	public int getId() {
		return mId;
	}

	public String getText() {
		return mText;
	}

	/**
	 * The text is only read in show(), so setting it afterwards does not change a view that is
	 * already on screen.
	 */
	public void setText(String text) {
		mText = text;
	}

	public double getLeftMargin() {
		return mLeftMargin;
	}

	public void setLeftMargin(double leftMargin) {
		mLeftMargin = leftMargin;
	}

	public double getTopMargin() {
		return mTopMargin;
	}

	public void setTopMargin(double topMargin) {
		mTopMargin = topMargin;
	}

	public int getVerticalAlignment() {
		return mVerticalAlignment;
	}

	public void setVerticalAlignment(int verticalAlignment) {
		mVerticalAlignment = verticalAlignment;
	}

	public int getHorizontalAlignment() {
		return mHorizontalAlignment;
	}

	public void setHorizontalAlignment(int horizontalAlignment) {
		mHorizontalAlignment = horizontalAlignment;
	}

	public double getVerticalExtent() {
		return mVerticalExtent;
	}

	public void setVerticalExtent(double verticalExtent) {
		mVerticalExtent = verticalExtent;
	}

	public double getHorizontalExtent() {
		return mHorizontalExtent;
	}

	public void setHorizontalExtent(double horizontalExtent) {
		mHorizontalExtent = horizontalExtent;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setTextSize(float textSize) {
		mTextSize = textSize;
	}

	public float getTextSize() {
		return mTextSize;
	}

	public void setBackgroundColor(int backgroundColor) {
		mBackgroundColor = backgroundColor;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setTextAlignment(int textAlignment) {
		mTextAlignment = textAlignment;
	}

	public int getTextAlignment() {
		return mTextAlignment;
	}

	public void show(FrameLayout container) {
		// A null container leaves every field as it was.
		if (container == null)
			return;

		mContainer = container;
		// Before layout these are 0, which makes every margin 0 and a relative text size 0.
		int width = mContainer.getWidth();
		int height = mContainer.getHeight();

		if (mBitmap != null) {
			ImageView image = new ImageView(container.getContext());
			image.setImageBitmap(mBitmap);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mView = image;
		} else if (mText != null) {
			TextView text = new TextView(container.getContext());
			text.setText(mText);
			text.setTextColor(mColor);
			text.setBackgroundColor(mBackgroundColor);
			text.setGravity(mTextAlignment);
			text.setTypeface(null, Typeface.BOLD);
			// sizes above 5 are absolute pixels, smaller ones are relative to the container height
			double textSize = (mTextSize > 5) ? mTextSize : (mTextSize * height) / 15.0;
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) textSize);
			text.setShadowLayer(1, 1, 1, Color.GRAY);
			mView = text;
		} else {
			// With neither a bitmap nor a text, nothing is added and mView keeps any earlier view.
			return;
		}

		Log.i("LgySubtitle", "subtitles, will show. container size is " + width + "x" + height);
		// The view starts filling the whole parent, and the margins below shrink it to the
		// subtitle box.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT
		);
		// Width 1000 and height 600 with the defaults give left 100, top 420, right about 100 (the
		// cast truncates) and bottom 0. If margin plus extent is more than 1, the far margin
		// becomes negative.
		params.leftMargin = (int)(width * mLeftMargin);
		params.topMargin = (int)(height * mTopMargin);
		params.rightMargin = (int)(width * (1 - mLeftMargin - mHorizontalExtent));
		params.bottomMargin = (int)(height * (1 - mTopMargin - mVerticalExtent));
		// Combines the horizontal and vertical gravity flags into one value.
		params.gravity = mHorizontalAlignment | mVerticalAlignment;

		// A second show() without hide() adds another view, and mView then refers only to the
		// newest one.
		mContainer.addView(mView, params);
	}

	public void hide() {
		// mContainer and mView are not cleared, so calling hide() again calls removeView again on
		// the same view.
		if (mContainer != null && mView != null)
			mContainer.removeView(mView);
	}
}
