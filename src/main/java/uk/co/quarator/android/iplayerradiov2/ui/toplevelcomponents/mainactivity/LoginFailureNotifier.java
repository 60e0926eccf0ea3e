/*
 * Shows a toast when sign-in fails, holding it back until the host fragment is resumed. The
 * sign-in source is resolved on attach, and the resumed flag tracks the window between resume and
 * pause. A failure outside that window sets loginPending. The next resume then shows one toast and
 * clears the flag.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.lookup.UserIdLookup;
import uk.co.quarator.android.iplayerradiov2.id.AuthStateNotifier.AuthStateListener;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityAttachListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityCreateListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityStopListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityPauseListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityResumeListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public final class LoginFailureNotifier {
	
	private static final String TAG = "uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.c";
	
	private BaseFragment host;
	private boolean resumed = false;
	/**
	 * A boolean, so several failures while paused still give only one toast on resume.
	 */
	private boolean loginPending = false;
	private DownloadQueue loginManager;
	private final AuthStateListener loginListener = new AuthStateListener() {
		
		@Override
		public void onSignedOut(String reason) {
			
		}
		
		@Override
		public void onSignedIn() {
			
		}
		
		// Only failures are acted on; sign-in and sign-out events are ignored.
		@Override
		public void onSignInFailed(String reason) {
			if (resumed) {
				showLoginFailed();
			} else {
				loginPending = true;
			}
		}
	};
	
	public LoginFailureNotifier(BaseFragment fragment) {
		host = fragment;
		ActivityCallbacks callbacks = fragment.getActivityCallbacks();
		callbacks.addAttachListener(new ActivityAttachListener() {
			@Override
			public void onAttach(Activity activity) {
				// Has to run before onCreate, which adds the listener to loginManager.
				loginManager = UserIdLookup.resolveUserId(activity);
			}
		});
		// The listener is added in onCreate and removed in onDestroy.
		callbacks.addCreateListener(new ActivityCreateListener() {
			@Override
			public void onCreate(Bundle savedInstanceState) {
				loginManager.addListener(loginListener);
			}
		});
		callbacks.addResumeListener(new ActivityResumeListener() {
			@Override
			public void onResume() {
				// Set before the pending check, so a failure reported from here on is shown at
				// once.
				resumed = true;
				if (loginPending) {
					showLoginFailed();
					loginPending = false;
				}
			}
		});
		callbacks.addPauseListener(new ActivityPauseListener() {
			@Override
			public void onPause() {
				resumed = false;
			}
		});
		callbacks.addActivityStopListener(new ActivityStopListener() {
			@Override
			public void onDestroy() {
				loginManager.removeListener(loginListener);
			}
		});
	}
	
	private void showLoginFailed() {
        // getActivity can be null once the fragment is detached; the toast is then skipped and not
        // retried.
        FragmentActivity activity = host.getActivity();
        if (activity != null) {
            Toast.makeText(activity, R.string.login_failed_dialog_message, Toast.LENGTH_LONG).show();
        }
	}
	
}
