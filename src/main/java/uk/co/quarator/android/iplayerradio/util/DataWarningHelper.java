/*
 * Decides whether to show a mobile-data warning for radio or for video, and records when the user
 * accepts it. Each kind keeps its own key in a private SharedPreferences file, and the value
 * stored is the app's versionCode at the time of acceptance. The show methods compare that stored
 * number with the running versionCode, so a release with a higher versionCode brings the warning
 * back. Only the accepted methods write to the file.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class DataWarningHelper {
	public static final String DATA_WARNING_HELPER_SHARED_PREFS = "dataWarningHelperSharedPrefs";
	private static final String RADIO_KEY = "radioKey";
	private static final String VIDEO_KEY = "videoKey";

	Context mContext;
	SharedPreferences mPrefs;

	public DataWarningHelper(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences(DATA_WARNING_HELPER_SHARED_PREFS, Context.MODE_PRIVATE);
	}
	/**
	 * The radio warning is shown when on a mobile network and not yet accepted for the current app version.
	 */
	public boolean showRadioWarning() {
		boolean showWarning = true;
		Network network = new Network(mContext);
		// No warning is shown when isOnWifi() reports true or isNetworkAvailable() reports false,
		// and the stored version is then not read.
		if (network.isOnWifi() || !network.isNetworkAvailable()) {
			showWarning = false;
		}
		else {
			// -1 is the value when nothing has been accepted yet, so any real versionCode, such as
			// 42, is greater and the warning shows.
			int lastWarningVersion = mPrefs.getInt(RADIO_KEY, -1);
			int currentVersionCode;
			try {
				currentVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				// Example: if the user accepted at 42, a running version of 42 hides the warning
				// and 43 shows it again.
				if (currentVersionCode <= lastWarningVersion) {
					showWarning = false;
				}
			}
			catch (PackageManager.NameNotFoundException e) {
				//should never reach here
				e.printStackTrace();
				// If the running version can't be read, any stored acceptance hides the warning,
				// and only the default of -1 keeps it showing.
				if (lastWarningVersion >= 0) showWarning = false;
			}
		}
		return showWarning;
	}

	/**
	 * The video warning is shown when on a mobile network and not yet accepted for the current app version.
	 */
	public boolean showVideoWarning() {
		boolean showWarning = true;
		Network network = new Network(mContext);
		if (network.isOnWifi() || !network.isNetworkAvailable()) {
			showWarning = false;
		}
		else {
			// This uses its own key, so accepting the radio warning never hides this one.
			int lastWarningVersion = mPrefs.getInt(VIDEO_KEY, -1);
			int currentVersionCode;
			try {
				currentVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
				if (currentVersionCode <= lastWarningVersion) {
					showWarning = false;
				}
			}
			catch (PackageManager.NameNotFoundException e) {
				//should never reach here
				e.printStackTrace();
				if (lastWarningVersion >= 0) showWarning = false;
			}
		}
		return showWarning;
	}

	public void acceptedRadioWarning() {
		int currentVersionCode;
		try {
			currentVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			SharedPreferences.Editor editor = mPrefs.edit();
			// commit() writes the value before it returns, so a show call made right after sees
			// it.
			editor.putInt(RADIO_KEY, currentVersionCode).commit();
		}
		catch (PackageManager.NameNotFoundException e) {
			//should never reach here
			e.printStackTrace();
		}
	}
	public void acceptedVideoWarning() {
		int currentVersionCode;
		try {
			currentVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt(VIDEO_KEY, currentVersionCode).commit();
		}
		catch (PackageManager.NameNotFoundException e) {
			//should never reach here
			e.printStackTrace();
		}
	}
}
