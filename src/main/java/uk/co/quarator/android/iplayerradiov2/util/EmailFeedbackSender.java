/*
 * Sends feedback by opening an email app chooser with the recipient, subject and body taken from a
 * Feedback object. setFeedback must be called before send; otherwise send only logs a warning. The
 * body's {info} placeholder is replaced with the app version, device name and OS release, each
 * falling back to a localised unknown text.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.Feedback;

public final class EmailFeedbackSender implements FeedbackSender {
	private static final String TAG = "m";
	private Activity activity;
	private Feedback feedback;

	public EmailFeedbackSender(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void setFeedback(Feedback feedback) {
		this.feedback = feedback;
	}

	@Override
	public void send() {
		// Check that we have some feedback
		if (feedback == null) {
			Logger.warn(TAG, "Feedback needs to be set before calling #sendEmail()");
			return;
		}
		
		// Create a mailto intent so email apps can handle the data.
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
		intent.setData(Uri.fromParts("mailto",feedback.to, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, feedback.subject);
		String diagnostic = buildDiagnostics();
		intent.putExtra(Intent.EXTRA_TEXT, feedback.body.replace("{info}", diagnostic));

		// When no app can handle a mailto intent, nothing is shown and no error is reported.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.select_email_client)));
		}
	}

	private String buildDiagnostics() {
		String model = getDeviceName();
		String os = android.os.Build.VERSION.RELEASE;

		String appVersion = null;
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (Exception e) {
			// Any failure leaves appVersion null, which the check below turns into the unknown
			// text.
			Logger.error(TAG, "Exception getting versionName", e);
		}

		String unknown = activity.getString(R.string.feedback_info_unknown);
		if (model == null || model.isEmpty()) model = unknown;
		if (os == null || os.isEmpty()) os = unknown;
		if (appVersion == null || appVersion.isEmpty()) appVersion = unknown;

		return activity.getString(R.string.feedback_info, appVersion, model, os);
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Example: manufacturer "abc" with model "abc 5" gives "Abc 5", while model "Z9" gives
		// "Abc Z9"; the prefix test is case-sensitive.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Only the first character is upper-cased; null or empty input gives an empty string.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
}
