/*
 * Top-level app states; KILLED and LOADING count as transient, MSI and MAIN_APP do not.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

public enum AppState {
	KILLED, LOADING, MSI, MAIN_APP;
	
	public boolean isTransient() {
		switch (this) {
			case KILLED:
			case LOADING:
				return true;
			case MSI:
			case MAIN_APP:
				return false;
		}
		
		return false;
	}
}
