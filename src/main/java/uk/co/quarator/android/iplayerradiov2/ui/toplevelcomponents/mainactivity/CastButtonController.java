/*
 * Ties a fragment's cast buttons and a cast controller to the fragment's lifecycle through its
 * activity callbacks. The controller is resolved on attach. The view's cast buttons are registered
 * when the view is created and unregistered when it is destroyed. A forwarding listener is added
 * on resume and removed on pause. Callers read the streaming state through isCastConnected and
 * receive value changes through one replaceable listener. Attach has to run before the other
 * callbacks, since each of them uses castController.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.cast.CastController;
import uk.co.quarator.android.iplayerradiov2.lookup.PlaybackLookup;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityAttachListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityPauseListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityResumeListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ViewCreatedListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ViewDestroyedListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.cast.BBCCastButton;
import uk.co.quarator.cast.CastController.ValueListener;

public final class CastButtonController {
	
	private static final String TAG = "uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.a";
	private CastController castController;
	/**
	 * Buttons handed to the controller for the current view, kept so that each one can be removed
	 * again when the view is destroyed.
	 */
	private final List<BBCCastButton> castButtons = new ArrayList<>();
	/**
	 * The single outside listener; while it is null, value changes are dropped. Replacing it needs
	 * no re-registration, because the controller only ever sees the forwarder.
	 */
	private ValueListener castListener = null;
	/**
	 * One fixed instance, so the object added on resume is the same one removed on pause.
	 */
	private ValueListener castForwarder = new CastListenerForwarder();
	
	private class CastListenerForwarder implements ValueListener {
		
		@Override
		public void onValueChanged(boolean active) {
			if (castListener != null) {
				castListener.onValueChanged(active);
			}
		}
		
	}
	
	public CastButtonController(BaseFragment baseFragment) {
		ActivityCallbacks callbacks = baseFragment.getActivityCallbacks();
		callbacks.addAttachListener(new ActivityAttachListener() {
			@Override
			public void onAttach(Activity activity) {
				// Set here because every later callback uses castController; until attach it is
				// null.
				castController = PlaybackLookup.resolvePlayback(activity);
			}
		});
		callbacks.addViewCreatedListener(new ViewCreatedListener() {
			@Override
			public void onViewCreated(View view, Bundle savedInstanceState) {
				registerCastButtons(view);
			}
		});
		callbacks.addViewDestroyedListener(new ViewDestroyedListener() {
			@Override
			public void onViewDestroyed() {
				// Each button registered for this view is removed from the controller before the
				// list is emptied, so a re-created view starts without stale buttons.
				for (BBCCastButton castButton : castButtons) {
					castController.removeCastButton(castButton);
				}
				castButtons.clear();
			}
		});
		// Listener is added before init() (the cast library's count of visible UIs goes up) so the
		// first value reported after that reaches the forwarder.
		callbacks.addResumeListener(new ActivityResumeListener() {
			@Override
			public void onResume() {
				castController.addValueListener(castForwarder);
				castController.init();
			}
		});
		callbacks.addPauseListener(new ActivityPauseListener() {
			@Override
			public void onPause() {
				// Mirrors onResume in reverse: the UI count goes down first, then the forwarder is
				// detached. (stop() would end the whole cast session.)
				castController.disconnect();
				castController.removeValueListener(castForwarder);
			}
		});
	}
	
	/**
	 * Looks up both the regular and the pac cast button. Either one may be missing from the
	 * layout, and only the buttons found are registered and remembered for removal.
	 */
	private void registerCastButtons(View view) {
		BBCCastButton castButton = (BBCCastButton) view.findViewById(R.id.cast_button);
		if (castButton != null) {
			castController.setCastButton(castButton);
			castButtons.add(castButton);
		}
		BBCCastButton pacCastButton = (BBCCastButton) view.findViewById(R.id.pac_cast_button);
		if (pacCastButton != null) {
			castController.setCastButton(pacCastButton);
			castButtons.add(pacCastButton);
		}
	}
	
	/**
	 * Delegates to the controller's streaming flag; valid only after attach has set
	 * castController.
	 */
	public boolean isCastConnected() {
		return castController.isStreaming();
	}
	
	/**
	 * May be set at any time, including to null; the forwarder reads the field on each change.
	 */
	public void setCastListener(ValueListener castListener) {
		this.castListener = castListener;
	}
	
}
