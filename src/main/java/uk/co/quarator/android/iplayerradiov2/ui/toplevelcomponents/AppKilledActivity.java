/*
 * Shows a fixed screen: one layout hosting a fragment that inflates a static view, with portrait
 * locked on phones.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.util.OrientationUtils;

public final class AppKilledActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_killed);
		
		OrientationUtils.lockPortraitOnPhones(this);
		
		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores the existing one, and adding again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new AppKilledFragment()).commit();
		}
	}

	/**
	 * A fragment containing a simple view.
	 */
	public static class AppKilledFragment extends Fragment {

		/**
		 * An empty public constructor lets the framework re-instantiate the fragment.
		 */
		public AppKilledFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_app_killed, container, false);
		}
	}

}
