/*
 * Turns raw sensor headings into four fixed orientations and reports a change only after the new
 * orientation has held for a delay. onOrientationChanged maps each heading through getOrientation,
 * which gives the last confirmed orientation a wider range so small wobbles do not leave it. A new
 * reading tells listeners a gesture began and posts a delayed check on the Handler, which reports
 * onChanged only if the reading is still the same. The constructor picks the heading table once,
 * based on whether the device's natural orientation is landscape.
 */
package uk.co.quarator.android.iplayerradio;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Orientation listener. Provides functionality broadly similar to 
 * OrientationEventListener, but cuts down on false changes.
 * 
 */
public class OrientationListener extends OrientationEventListener {

	private static final String TAG = OrientationListener.class.getCanonicalName();
	
	/**
	 * Degrees either side of an entry's heading: the sticky range covers the confirmed
	 * orientation, the normal range covers the rest.
	 */
	private static final int STICKY_RANGE = 80;
	private static final int NORMAL_RANGE = 45;

	public enum Orientation {
		PORTRAIT, LANDSCAPE_CW, PORTRAIT_USD, LANDSCAPE_CCW, UNKNOWN;

		public boolean isLandscape() {
			return this==LANDSCAPE_CW || this==LANDSCAPE_CCW;
		}

		public boolean isPortrait() {
			return this==PORTRAIT || this==PORTRAIT_USD;
		}
	}

	/**
	 * Heading in degrees for each orientation on a device whose natural orientation is portrait.
	 */
	private final static OrientationEntry[] mNaturallyPortraitDeviceOrientations = {
		new OrientationEntry(Orientation.PORTRAIT,     0),
		new OrientationEntry(Orientation.LANDSCAPE_CW, 90),
		new OrientationEntry(Orientation.PORTRAIT_USD, 180),
		new OrientationEntry(Orientation.LANDSCAPE_CCW,270)
	};

	private final static OrientationEntry[] mNaturallyLandscapeDeviceOrientations = {
		new OrientationEntry(Orientation.LANDSCAPE_CW, 0),
		new OrientationEntry(Orientation.PORTRAIT_USD, 90),
		new OrientationEntry(Orientation.LANDSCAPE_CCW, 180),
		new OrientationEntry(Orientation.PORTRAIT,     270)
	};
	
	private OrientationEntry[] mOrientationEntries;

	Orientation mLastKnownOrientation = Orientation.UNKNOWN;
	Orientation mLastConfirmedOrientation = Orientation.UNKNOWN;
	private boolean mFirstTime = true;

	private final List<OnOrientationChangedListener> mListeners = new ArrayList<OnOrientationChangedListener>();

	private final Handler mHandler;

	private final long mDelay;

    private Orientation mExpectedOrientation = Orientation.UNKNOWN;

	public OrientationListener(Context context, long delay) {
		super(context);
		mDelay = delay;
		// The Handler is bound to the constructing thread's looper, so delayed checks and
		// onChanged callbacks run on that thread.
		mHandler = new Handler();
		
		if (isNaturallyLandscape(context)) {
			mOrientationEntries = mNaturallyLandscapeDeviceOrientations;
		} else {
			mOrientationEntries = mNaturallyPortraitDeviceOrientations;
		}
	}

	/**
	 * Compares the current rotation with the configured orientation; for example, rotation 90
	 * while the configuration is portrait means the device is naturally landscape.
	 */
	private boolean isNaturallyLandscape(Context context) {
		boolean isNaturallyLandscape = false;

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay(); 

		int rotationFromNatural = display.getRotation();

		Configuration config = context.getResources().getConfiguration();

		switch (rotationFromNatural) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			// if rotation is 0 or 180 and width is greater than height, the
			// device is naturally landscape
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				isNaturallyLandscape = true;
			else
				isNaturallyLandscape = false;
			break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			// if rotation is 90 or 270 and height is greater than width, the
			// device is naturally landscape
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
				isNaturallyLandscape = true;
			else
				isNaturallyLandscape = false;
			break;
		}
		
		return isNaturallyLandscape;
	}

	public boolean addChangeListener(OnOrientationChangedListener listener) {
		return mListeners.add(listener);
	}

	public boolean removeChangeListener(OnOrientationChangedListener listener) {
		return mListeners.remove(listener);
	}

	public void setExpectedOrientation(Orientation orientation) {
		mExpectedOrientation = orientation;
	}
	
	public void clear() {
		mListeners.clear();
	}

	public static interface OnOrientationChangedListener {
		public void onChanged(Orientation orientation);
		public void onGestureBeganForOrientation(Orientation orientation);
		public void onGestureCancelled();
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// The last confirmed orientation is passed as sticky, so it needs a larger movement to be
		// left.
		Orientation currentOrientation = getOrientation(orientation, mLastConfirmedOrientation);

		if(mFirstTime) {
			mFirstTime = false;
			// The first reading seeds both states, so it starts no gesture unless it is UNKNOWN.
			mLastConfirmedOrientation = mLastKnownOrientation = currentOrientation;
		}
		
		if(currentOrientation == Orientation.UNKNOWN) {
			// Resetting the candidate makes any pending delayed check find a mismatch and do
			// nothing.
			mLastKnownOrientation = mLastConfirmedOrientation;
			for(OnOrientationChangedListener listener: mListeners) {
				listener.onGestureCancelled();
			}
		} else if(currentOrientation != mLastKnownOrientation) {
			mLastKnownOrientation = currentOrientation;
			if(currentOrientation != mLastConfirmedOrientation) {
				for(OnOrientationChangedListener listener: mListeners) {
					listener.onGestureBeganForOrientation(currentOrientation);
				}
				
				// Example: the device turns to landscape and then back within 750 ms. The
				// candidate returns to the confirmed orientation, listeners get
				// onGestureCancelled, and the posted check sees a mismatch and does nothing.
				long delay = mDelay;
				if(currentOrientation == mExpectedOrientation) {
					delay = 100;
				}

				mHandler.postDelayed(new Runnable() {
					// Captures the candidate at posting time; run compares it against the latest
					// candidate.
					Orientation mOrientation = mLastKnownOrientation;

					@Override
					public void run() {
						if (mLastKnownOrientation == mOrientation) {
							if(mLastConfirmedOrientation != mOrientation) {
								mLastConfirmedOrientation = mOrientation;
								for(OnOrientationChangedListener listener: mListeners) {
									listener.onChanged(mOrientation);
								}
							}
						}
					}
				}, delay);
			} else {
				for(OnOrientationChangedListener listener: mListeners) {
					listener.onGestureCancelled();
				}
			}
		}
	}

	private Orientation getOrientation(int orientation, Orientation stickyOrientation) {

		// OrientationEventListener reports ORIENTATION_UNKNOWN when the device is close to flat.
		if(orientation == ORIENTATION_UNKNOWN) {
			return Orientation.UNKNOWN;
		}

		Orientation result = Orientation.UNKNOWN;
		
		// A sticky match stops the loop at once; otherwise the last matching entry wins, and a
		// heading matching none stays UNKNOWN. For example, heading 60 with PORTRAIT confirmed is
		// within 80 of 0 and stays PORTRAIT. With LANDSCAPE_CW confirmed, 60 is within 80 of 90,
		// so the sticky entry stops the loop with LANDSCAPE_CW.
		for (OrientationEntry entry : mOrientationEntries) {
			boolean sticky = entry.getOrientation() == stickyOrientation;
			
			if(entry.isOrientation(orientation, sticky ? STICKY_RANGE : NORMAL_RANGE)){
				result = entry.getOrientation();
				if(sticky) {
					break;
				}
			}
		}
	
		return result;
	}

	private static class OrientationEntry {
		private final Orientation mOrientation;
		private final int mHeading;

		public OrientationEntry(Orientation orientation, int heading) {
			mOrientation = orientation;
			mHeading = heading;
		}

		public boolean isOrientation (int heading, int range) {
			int diff = heading-mHeading;
			// Wraps around 0/360; for example, heading 350 against entry 0 gives 350, which
			// becomes 10 and matches.
			if(diff > 180) {
				diff = 360 - diff;
			}

			if(Math.abs(diff) < range) {
				return true;
			}
			return false;
		}

		public Orientation getOrientation() {
			return mOrientation;
		}
	}

}
