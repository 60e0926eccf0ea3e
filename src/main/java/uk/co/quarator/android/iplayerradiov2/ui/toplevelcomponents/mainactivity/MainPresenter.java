/*
 * Switches the main screen between loading, MSI and the main app, keeping the current AppState. It
 * toggles the loading view when that state crosses between transient and settled. MSI and the main
 * app are shown by replacing the main_fragment container with a tagged fragment, reusing one the
 * fragment manager already holds. The killed state shows a confirm dialog only once.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import android.support.v4.app.FragmentManager;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.StatusListener.StatusInfo;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.dialogs.ConfirmDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.msi.MsiFragment;

public class MainPresenter implements MainView {

	private AppState state = null;
	private boolean stateSaved;
	private FragmentManager fragmentManager;
    private LoadingView loadingView;

	public MainPresenter(FragmentManager fragmentManager, LoadingView loadingView) {
        this.fragmentManager = fragmentManager;
        this.loadingView = loadingView;
    }

	@Override
	public void showLoading() {
        setState(AppState.LOADING);
	}

	@Override
	public void restoreState() {
		AppState newState = state;
		notifyTransition(newState, newState);
	}

	@Override
	public void showMsi() {
        setState(AppState.MSI);
		MsiFragment msiFragment = getMsiFragment();
		// Reuses an existing MSI fragment so its state is kept; commitNow applies the replace at
		// once rather than queueing it.
		if (msiFragment == null) {
			msiFragment = new MsiFragment();
		}
		fragmentManager.beginTransaction().replace(R.id.main_fragment, msiFragment, "msi-fragment").commitNow();
	}

	@Override
	public void showMainApp(boolean playSyncedProgrammes) {
        setState(AppState.MAIN_APP);
		MainFragment mainFragment = getMainFragment();
		if (mainFragment == null) {
			// playSyncedProgrammes only affects a newly created fragment; an existing one keeps
			// whatever it was created with.
			mainFragment = MainFragment.newInstance(playSyncedProgrammes);
		}
		fragmentManager.beginTransaction().replace(R.id.main_fragment, mainFragment, "main-fragment").commitNow();
	}

	@Override
	public void showAppKilled(StatusInfo statusinfo) {
        // Set directly rather than through setState, so the loading view is left as it is.
        state = AppState.KILLED;
		// The tag check stops a second dialog from stacking up if the app is reported killed
		// again.
		if (fragmentManager.findFragmentByTag("app_killed_dialogue") == null) {
			ConfirmDialogFragment.newInstance(statusinfo.title, statusinfo.message, statusinfo.buttonText).show(fragmentManager, "app_killed_dialogue");
		}
	}

	@Override
	public AppState getState() {
		return state;
	}

	@Override
	public boolean isStateSaved() {
		return stateSaved;
	}

	@Override
	public void setStateSaved(boolean stateSavedValue) {
		this.stateSaved = stateSavedValue;
	}

	@Override
	public MainFragment getMainFragment() {
		return (MainFragment) fragmentManager.findFragmentByTag("main-fragment");
	}

	@Override
	public MsiFragment getMsiFragment() {
		return (MsiFragment) fragmentManager.findFragmentByTag("msi-fragment");
	}

	@Override
	public void setState(AppState newState) {
		AppState oldState = this.state;
		this.state = newState;
		notifyTransition(newState, oldState);
	}

	// Hides the loading view when leaving a transient (or no) state, shows it when entering a transient one.
	private void notifyTransition(AppState transitionTo, AppState transitionFrom) {
		// For example, null or LOADING to MAIN_APP hides loading and MSI to LOADING shows it. MSI
		// to MAIN_APP, or LOADING to KILLED, changes nothing because both ends are on the same
		// side.
		if ((transitionFrom == null || transitionFrom.isTransient()) && !transitionTo.isTransient()) {
			loadingView.hideLoading();
		} else if ((transitionFrom == null || !transitionFrom.isTransient()) && transitionTo.isTransient()) {
			loadingView.showLoading();
		}
	}

}
