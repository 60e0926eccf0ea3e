package uk.co.quarator.android.iplayerradio.dialogfragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

/**
 * A Modal DialogFragment containing optional Title, message text, a custom view and a standard button panel
 * contains a static Builder class to facilitate the usual construction of these dialogs
 * i.e
 * AlertDialogFragment.Builder dialogBuilder = AlertDialogFragment.newInstance(getActivity()).getBuilder();
 * dialogBuilder.setMessage("this is a message")
 * .setPositiveButton("positive", positiveClick)
 * .setTitle("thsi is a title);
 * ....
 * dialogBuilder.create();
 *
 */

public class AlertDialogFragment extends DialogFragment {

	private static final String TAG = AlertDialogFragment.class.getName();

	/* the dismiss listener
	 */
	DismissListener mDismissListener;

	// flag set when we are waiting to be added to the UI
	boolean mAddPending = false;

	// flag used by the builder
	boolean mDisplayButtonPanel = true;

	/**
	 * The static builder.
	 */
	Builder mBuilder;

	/**
	 * dismiss listener interface to observe when this DialogFragment has been removed from the UI.
	 */
	public interface DismissListener {
		public void onDialogDismiss();
	}

	/**
	 * returns the builder used to configure this dialog
	 * @return
	 */
	public Builder getBuilder() {
		return mBuilder;
	}

	/**
	 * allocate
	 * @param context
	 */
	public AlertDialogFragment(Context context) {
		// The builder is made here and holds every setting onCreateView reads, so it must be
		// filled in before the view is created.
		mBuilder = new Builder(context);
	}

	/**
	 * used by the system when it recreates this fragment, e.g. after a rotation. The builder and its
	 * listeners are not saved, so such a fragment has none and closes itself in onCreate
	 */
	public AlertDialogFragment() {
	}

	/**
	 * static construction call as usual
	 * @param context
	 * @return
	 */
	public static AlertDialogFragment newInstance(Context context) {
		return new AlertDialogFragment(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mBuilder == null)
			dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// a recreated fragment closing itself has nothing to show; before Android 8 its view is
		// created before the close is carried out
		if (mBuilder == null)
			return null;

		// as usual, inflate the layout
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

		// Each part left null is hidden with GONE, so it takes no space in the layout.
		if (mBuilder.mTitle != null) {
			title.setText(mBuilder.mTitle);
		} else {
			title.setVisibility(View.GONE);
		}

		if (mBuilder.mMessage != null) {
			message.setText(mBuilder.mMessage);
			// The content panel is forced visible only when a message is set; with no message it
			// keeps whatever visibility the layout gives it.
			contentPanel.setVisibility(View.VISIBLE);
		} else {
			message.setVisibility(View.GONE);
		}

		if (mBuilder.mCustomView != null) {
			// The custom view is added to the frame as is, so a view that already has a parent
			// fails here.
			customViewFrame.addView(mBuilder.mCustomView);
		} else {
			customPanel.setVisibility(View.GONE);

		}

		// The panel is shown only when at least one button was set; with no buttons the whole
		// panel is hidden.
		if (mBuilder.displayButtonPanel()) {
			// The set flags, not the text, decide visibility, so a button set with null text is
			// still shown.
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
	 * our Builder, not exactly standard but follows similar rules to AlertBuilder
	 *
	 *
	 */
	public static class Builder extends AlertDialog.Builder {

		/**
		 * Only the fields below are read by onCreateView; values given through inherited
		 * AlertDialog.Builder setters never reach this layout.
		 */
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

		public Builder(Context context) {
			super(context);
		}

		public Builder(Context context, int themeResId) {
			super(context, themeResId);
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public String getMessage() {
			return mMessage;
		}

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
		@Override
		public Builder setView(View view) {
			mCustomView = view;
			return this;
		}


		/**
		 * check to see if we will display the button panel
		 * @return
		 */
		public boolean displayButtonPanel() {
			// True if any one button was set, which is what keeps the button panel visible.
			return (
					positiveButtonSet
					||
					neutralButtonSet
					||
					negativeButtonSet );
		}
	}

	/**
	 * fragment has been attached, so it is no longer pending
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching clears the pending flag, so getAddPending is true only between setAddPending
		// and onAttach.
		mAddPending = false;
	}

	/**
	 * set this DialogFragment as "being added"
	 */
	public void setAddPending() {
		// An already added fragment is never marked pending.
		if (isAdded() == false)
			mAddPending = true;
	}

	/**
	 * ask this DialogFragment if it is being added
	 * @return
	 */
	public boolean getAddPending() {
		return mAddPending;
	}

	@Override
	public void onDestroy() {
		// super.onDestroy is called both before and after the listener runs.
		super.onDestroy();
		// The listener runs on destroy, so it also fires when the fragment is torn down without a
		// user dismiss.
		if (mDismissListener!= null) {
			mDismissListener.onDialogDismiss();
		}
		super.onDestroy();
	}

	/**
	 * allow other classes to listen for when this AlertDialog is dismissed
	 * @param listener
	 */
	public void setOnDismissListener(DismissListener listener) {
		mDismissListener = listener;
	}

}
