/*
 * Contract between the main activity and whatever drives its top-level screen: state queries,
 * screen switches and the saved-state flag. MainPresenter implements it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import uk.co.quarator.android.iplayerradiov2.application.StatusListener.StatusInfo;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.msi.MsiFragment;

interface MainView {

	/**
	 * Do-nothing implementation: every call is ignored and the getters return null or false, so
	 * callers can hold it instead of null.
	 */
	MainView EMPTY = new MainView() {
		@Override
		public void showLoading() {}
		
		@Override
		public void showAppKilled(StatusInfo statusinfo) {}
		
		@Override
		public void setState(AppState state) {}
		
		@Override
		public void showMainApp(boolean playSyncedProgrammes) {}
		
		@Override
		public void showMsi() {}
		
		@Override
		public void setStateSaved(boolean stateSavedValue) {}
		
		@Override
		public AppState getState() {return null;}
		
		@Override
		public boolean isStateSaved() {return false;}
		
		@Override
		public MainFragment getMainFragment() {return null;}
		
		@Override
		public MsiFragment getMsiFragment() {return null;}

        @Override
        public void restoreState() {

        }

    };

	void showLoading();
	void showAppKilled(StatusInfo statusinfo);
	/**
	 * Sets the state and updates the loading view accordingly.
	 */
	void setState(AppState state);
	void showMainApp(boolean playSyncedProgrammes);
	void showMsi();
	/**
	 * Flag the caller sets and reads, kept alongside the state.
	 */
	void setStateSaved(boolean stateSavedValue);
	AppState getState();
	boolean isStateSaved();
	MainFragment getMainFragment();
	MsiFragment getMsiFragment();
    void restoreState();

}
