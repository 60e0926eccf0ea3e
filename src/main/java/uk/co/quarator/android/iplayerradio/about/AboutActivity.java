/*
 * Builds the about screen: it shows the app version read from the package manager, then queues a
 * task that fetches the config endpoints. When those endpoints carry about pages, the pages are
 * filtered by device manufacturer and bound to the list. If the package info cannot be read, the
 * version line is hidden rather than left with a blank value.
 */
package uk.co.quarator.android.iplayerradio.about;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.RadioNavActionBarActivity;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetEndpointsTaskBase;
import uk.co.quarator.android.iplayerradio.model.Page;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;
import uk.co.quarator.android.iplayerradio.util.Log;

public class AboutActivity extends RadioNavActionBarActivity {
	
	private static final String TAG = AboutActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);

		TextView versionText = (TextView) findViewById(R.id.about_version);
		try {
			// Flag 0 asks for no extra package details; only versionName is read.
			String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			versionText.setText(getString(R.string.about_version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "couldn't read version name from AndroidManifest.xml");
			// INVISIBLE keeps the view's space in the layout, unlike GONE.
			versionText.setVisibility(View.INVISIBLE);
		}
		
		// Retrieve about links from config feed
		getTaskQueueHandler().addTask(new GetPagesTask());
	}


	/**
	 * Called upon successfully retrieving about page links from config feed
	 * @param aboutLinks Elements of about page retrieved from config 
	 */
	public void onAboutLinksLoaded(List<Page> aboutLinks) {

		// Filtering runs before the adapter is built, so excluded pages never reach the list.
		aboutLinks = removeExclusions(aboutLinks);

		// Attach retrieved elements to list
		ListView list = (ListView) findViewById(R.id.about_links);
		list.setAdapter(new AboutListAdapter(aboutLinks, this));
	}
	
	/**
	 * A page is kept only if the device manufacturer is missing from its exclusion list and its
	 * inclusion list is either empty or contains the manufacturer. For example, a page with no
	 * exclusions and inclusions ["X"] is dropped on a device whose manufacturer is "Y". Matching
	 * is exact String equality through List.contains, and the result is a new list.
	 */
	private List<Page> removeExclusions(List<Page> aboutLinks) {
		List<Page> processedList = new ArrayList<Page>();

		for (Page page : aboutLinks) {
			String manufacturer = Build.MANUFACTURER;

			if (!page.getExcludedManufacturersList().contains(manufacturer)) {
				List<String> includedManufacturersList = page.getIncludedManufacturersList();
				if (includedManufacturersList.isEmpty() || 
						includedManufacturersList.contains(manufacturer)) {
				processedList.add(page);
				}
			}
		}
		
		return processedList;
	}
	
	/**
	 * Inner class for retrieving about page elements from config feed.
	 * Called from onCreate()
	 */
	private class GetPagesTask extends GetEndpointsTaskBase {

		@Override
		protected boolean isValid() {
			return AboutActivity.this != null;
		}

		/**
		 * Called when successfully retrieved about elements from config 
		 */
		@Override
		protected void onEndpointsLoaded(EndPoints endPoints) {

			// A null or empty page list is ignored, so the list view gets no adapter.
			List<Page> morePages = endPoints.getAboutPages();
			if (morePages != null && morePages.size() > 0) {
				onAboutLinksLoaded(morePages);
			}
		}
	}
}
