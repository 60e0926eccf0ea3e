/*
 * When the orientation_controls_epg_display resource is true, watches device rotation and switches
 * between the EPG screen and other screens. Turning to landscape from a non-EPG activity starts
 * EPGActivity, and turning the EPG activity to any other orientation finishes it. The listener is
 * created in onCreate, enabled in onResume, disabled in onPause and unsubscribed in onDestroy.
 * While a rotation is not yet confirmed, an optional overlay can be shown; it is dismissed when
 * the rotation is confirmed or cancelled.
 */
package uk.co.quarator.android.iplayerradio;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import uk.co.quarator.android.iplayerradio.OrientationListener.OnOrientationChangedListener;
import uk.co.quarator.android.iplayerradio.OrientationListener.Orientation;
import uk.co.quarator.android.iplayerradio.epg.EPGActivity;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.view.EpgDisplayOverlay;

/**
 * Base class for Activities that respond to
 * orientation changes.
 * 
 * Typically top-level activities.
 */
public class OrientationChangeActivity extends BaseFragmentActivity implements OnOrientationChangedListener {

	/**
	 * Milliseconds a new orientation must hold before the listener reports it as changed.
	 */
	private static final int ORIENTATION_CHANGE_CONFIRM_TIME = 750; 
	public static final String TAG = OrientationChangeActivity.class.getCanonicalName();

	OrientationListener mOrientationListener;

	protected boolean mShowGestureOverlay = false;

	private EpgDisplayOverlay mEpgRotationNotificationWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getResources().getBoolean(R.bool.orientation_controls_epg_display)) { 
			mOrientationListener = new OrientationListener(this, ORIENTATION_CHANGE_CONFIRM_TIME);
			mOrientationListener.addChangeListener(this);
			// Turning back into the orientation this screen expects is confirmed after 100 ms
			// instead of the full delay.
			mOrientationListener.setExpectedOrientation(isEPGActivity() ? Orientation.LANDSCAPE_CCW : Orientation.PORTRAIT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mOrientationListener != null) {
			mOrientationListener.enable();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mOrientationListener != null) {
			mOrientationListener.disable();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mOrientationListener != null) {
			mOrientationListener.removeChangeListener(this);
		}
	}

	@Override
	public void onChanged(Orientation orientation) {
		Log.d(TAG, "Orientation Change: " + orientation);
		if(shouldChangeOnRotate(orientation)) {
			if(!isEPGActivity()){
				// CLEAR_TOP reuses an EPGActivity already in the task and removes the activities
				// above it, instead of stacking another copy.
				startActivity(new Intent(this, EPGActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));	
			} else {
				finish();
			}
		}
		if(mEpgRotationNotificationWindow != null) {
			mEpgRotationNotificationWindow.dismiss();
			mEpgRotationNotificationWindow = null;
		}
	}

	private boolean shouldChangeOnRotate(Orientation orientation) {
		// UNKNOWN is not landscape, so on these API levels a clockwise turn takes the
		// non-landscape branch below.
		if (orientation == Orientation.LANDSCAPE_CW && Build.VERSION.SDK_INT <= 8) {
			// Treat LANDSCAPE_CW as unknown on API level 8 and below
			orientation = Orientation.UNKNOWN;
		}

		boolean autoRotationSet = false;
		try {
			// If the auto-rotate setting is off or missing, autoRotationSet stays false and no
			// screen switch happens.
			autoRotationSet = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
		} catch (Settings.SettingNotFoundException e) {
			Log.e(TAG, "Exception querying accelerometer rotation", e);
		}

		boolean ret = false;
		// Landscape returns true only outside the EPG; portrait, upside-down or unknown returns
		// true only inside it.
		if (autoRotationSet) {
			if(orientation.isLandscape()) {
				if (!isEPGActivity()) {
					ret = true;
				} else {
					ret = false;
				}
			} else {
				ret = isEPGActivity();
			}
		}

		return ret;
	}

	@Override
	public void onGestureBeganForOrientation(Orientation orientation) {
		if(shouldChangeOnRotate(orientation)) {
			// Subclasses set mShowGestureOverlay; it defaults to false, so the overlay is skipped.
			if (mShowGestureOverlay) {
				mEpgRotationNotificationWindow = new EpgDisplayOverlay(this);
				float startAngle;
				float endAngle;
				if(orientation.isLandscape()) {
					endAngle = 90;
				} else {
					endAngle = 0; 
				} 
				// A landscape gesture animates from 0 to 90 degrees, and any other gesture from 90
				// to 0.
				startAngle = orientation.isLandscape() ? 0 : 90; 

				mEpgRotationNotificationWindow.show(startAngle, endAngle);
			}
		}
	}

	@Override
	public void onGestureCancelled() {
		if(mEpgRotationNotificationWindow != null) {
			mEpgRotationNotificationWindow.dismiss();
			mEpgRotationNotificationWindow = null;
		}
	}

	// Overridden implementations of OnChangedListener methods should respond to EPGActivity differently
	public boolean isEPGActivity() {
		// Subclasses return true to reverse the switch direction in shouldChangeOnRotate.
		return false;
	}

}
