/*
 * Shows a "track added" prompt in a no-title dialog and acts on the user's answer. onCreateView
 * first resolves the stats reporter and the settings store from the activity, then builds a
 * DialogView whose listener routes each button. Close and positive each pass a message to handle
 * and dismiss the dialog. Not-now logs a click, stores a delay taken from config through the
 * settings store, and then dismisses. The reporter and settings fields are only set in
 * onCreateView, so the listener callbacks rely on it having run first.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.ModelServicesLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMessageI;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.RefreshMessage2;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.dialog.DialogView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;

public final class TrackAddedDialog extends BaseDialogFragment
{
	private static final String TAG = "l";
	
	private StatsReporter tracker;
	private AppSettings upsellStore;

	@Override
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tracker = StatsReporter.getInstance(getActivity());
		upsellStore = SettingsLookup.resolveSettings(getActivity());
		return createView(inflater, container, ModelServicesLookup.resolveModelServices(getActivity()).getConfigServices());
		
	}
	
	/**
	 * Fills the DialogView with a title, a message and button labels from string resources.
	 * configServices is final so the anonymous listener can pass it on to handleNotNow.
	 */
	private View createView(LayoutInflater inflater, ViewGroup container, final ConfigServices configServices) {
		View view = inflater.inflate(R.layout.bbcmusic_sign_post_dialog, container, true);
		
		DialogView dialogView = ((DialogView) view.findViewById(R.id.alert_dialog));
		dialogView.setTitle(getString(R.string.added));
		dialogView.setMessage(getString(R.string.track_added_go_to_bbc_music_web));
		dialogView.setPositiveButtonText(getString(R.string.yes));
		dialogView.setNegativeButtonText(getString(R.string.not_now));
		dialogView.setDialogListener(new DialogView.DialogListener() {
			
			@Override
			public void onClose() {
				handle(new EmptyMessageI());
				dismiss();
			}

			@Override
			public void onNegative() {
				handleNotNow(configServices);
				
			}

			@Override
			public void onPositive() {
				handle(new RefreshMessage2());
				dismiss();
			}
			
			// The neutral button does nothing and leaves the dialog open.
			@Override
			public void onNeutral() {
			}
		});
		
		return view;
	}
	
	/**
	 * The click is tracked first. Then the delay read from config goes to
	 * dismissPlaylisterSignPost, and only after that does the dialog close.
	 */
	private void handleNotNow(ConfigServices configServices) {
		tracker.trackAction(null, "click", "not-now");
		long delay = configServices.getTimeToShowTrackAddedUpsellAgain();
		upsellStore.dismissPlaylisterSignPost(delay);
		dismiss();
	}

	
	public static TrackAddedDialog newInstance()
	{
		return new TrackAddedDialog();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must be called before the dialog is created, which is why it sits in onCreate
		// rather than in onCreateView.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
	}
}
