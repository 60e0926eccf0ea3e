/*
 * Shows a modal dialog built from one layout with an optional title, message, custom view and up
 * to three buttons, configured through an inner builder. A caller creates the fragment, fills its
 * builder through getBuilder() with chained setters, then shows it. onCreateView reads the
 * builder's fields to set text, attach listeners and hide the parts left unset. Settings live only
 * in this builder instance, so a recreated fragment starts empty and closes itself in onCreate.
 */
package uk.co.quarator.android.iplayerradio.dialogfragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

public class CustomAlertDialogFragment extends DialogFragment {

	/**
	 * Holds every display setting and is never null, because the only constructor creates it.
	 */
	Builder mBuilder;

	public Builder getBuilder() {
		return mBuilder;
	}

	/**
	 * A fresh, empty builder is created on every construction; settings live only in this instance
	 * and are not saved into arguments, so a fragment the system recreates, e.g. after a rotation,
	 * closes itself in onCreate.
	 */
	public CustomAlertDialogFragment() {
		super();
		mBuilder = new Builder();
	}

	/**
	 * static construction call as usual
	 * @return
	 */
	public static CustomAlertDialogFragment newInstance() {
		return new CustomAlertDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a restored fragment receives saved state, and its builder is fresh and empty, so it
		// is closed instead of shown blank.
		if (savedInstanceState != null)
			dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached to the container here, because the DialogFragment places the returned view
		// in its dialog window itself.
		View v = inflater.inflate(R.layout.custom_dialog, container, false);

		// hide the default dialog title
		getDialog().getWindow().requestFeature( Window.FEATURE_NO_TITLE ) ;

		// get the individual elements
		TextView title = (TextView) v.findViewById(R.id.custom_dialog_title);
		TextView message = (TextView) v.findViewById(R.id.custom_dialog_message);
		FrameLayout customPanel = (FrameLayout) v.findViewById(R.id.custom_dialog_custom_panel);
		FrameLayout customViewFrame = (FrameLayout) v.findViewById(R.id.custom_dialog_custom_view);
		LinearLayout contentPanel = (LinearLayout) v.findViewById(R.id.contentPanel);
		LinearLayout buttonPanel = (LinearLayout) v.findViewById(R.id.custom_dialog_button_panel);
		Button positive = (Button) v.findViewById(R.id.custom_dialog_button_positive);
		Button negative = (Button) v.findViewById(R.id.custom_dialog_button_negative);
		Button neutral = (Button) v.findViewById(R.id.custom_dialog_button_neutral);

		if (mBuilder.mTitle != null) {
			title.setText(mBuilder.mTitle);
		} else {
			title.setVisibility(View.GONE);
		}

		if (mBuilder.mMessage != null) {
			message.setText(mBuilder.mMessage);
			// The content panel is made visible explicitly, whatever visibility the layout gives
			// it.
			contentPanel.setVisibility(View.VISIBLE);
		} else {
			message.setVisibility(View.GONE);
		}

		if (mBuilder.mCustomView != null) {
			// A View can have only one parent, so this custom view must not already sit in another
			// layout, including a frame from an earlier view of this fragment.
			customViewFrame.addView(mBuilder.mCustomView);
		} else {
			customPanel.setVisibility(View.GONE);

		}

		// The panel always stays, because this builder always returns true; with no button set,
		// all three buttons are hidden and the else branch is not reached.
		if (mBuilder.displayButtonPanel()) {
			// A button shows once its setter has run, even with null text; with a null listener,
			// clicking it does nothing from here.
			if (mBuilder.positiveButtonSet) {
				positive.setText(mBuilder.mPositiveText);
				positive.setOnClickListener(mBuilder.mPositiveListener);
			} else {
				positive.setVisibility(View.GONE);
			}
			if (mBuilder.negativeButtonSet) {
				negative.setText(mBuilder.mNegativeText);
				negative.setOnClickListener(mBuilder.mNegativeListener);
			} else {
				negative.setVisibility(View.GONE);
			}

			if (mBuilder.neutralButtonSet) {
				neutral.setText(mBuilder.mNeutralText);
				neutral.setOnClickListener(mBuilder.mNeutralListener);
			} else {
				neutral.setVisibility(View.GONE);
			}

		} else {
			buttonPanel.setVisibility(View.GONE);
		}

		return v;

	}

	/**
	 * Plain holder of settings: each setter returns this so that calls chain, and a later call
	 * overwrites the earlier value.
	 */
	public static class Builder {

		String mTitle = null;
		String mMessage = null;

		String mPositiveText = null;
		View.OnClickListener mPositiveListener = null;
		String mNegativeText = null;
		View.OnClickListener mNegativeListener = null;
		String mNeutralText = null;
		View.OnClickListener mNeutralListener = null;

		// view to be included if this is being used in place of a non-standard R.layout.alert_dialog
		View mCustomView = null;

		boolean positiveButtonSet = false;
		boolean negativeButtonSet = false;
		boolean neutralButtonSet = false;

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		/**
		 * The flag, not the text, decides whether onCreateView shows this button.
		 */
		public Builder setPositiveButton(String text, View.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			positiveButtonSet = true;
			return this;
		}

		public Builder setNegativeButton(String text, View.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			negativeButtonSet = true;
			return this;
		}

		public Builder setNeutralButton(String text, View.OnClickListener listener) {
			mNeutralText = text;
			mNeutralListener = listener;
			neutralButtonSet = true;
			return this;
		}

		/**
		 * the extension to setView, allows us to include a custom view in our
		 * custom dialog layout
		 * @param view
		 * @return
		 */
		public Builder setView(View view) {
			mCustomView = view;
			return this;
		}

		/**
		 * the button panel is always displayed
		 * @return
		 */
		public boolean displayButtonPanel() {
			return true;
		}
	}

}
