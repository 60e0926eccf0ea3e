package uk.co.quarator.android.iplayerradio.util;

import android.widget.ListView;

public class ListViewUtils 
{
	/**
	 * Return true if all enabled items are checked. If there are no enabled items then return true.
	 * @param listView ListView to check
	 * @return boolean true if all items are checked
	 */
	public static boolean allEnabledChecked(ListView listView){
		boolean foundEnabledUnchecked = false;
		// Positions count header views, so the scan skips headers at the start and footers at the
		// end. With no items between them the loop never runs and the result is true.
		for (int i=listView.getHeaderViewsCount(); i<(listView.getCount()-listView.getFooterViewsCount()); i++){
			if (listView.getAdapter().isEnabled(i) && !listView.isItemChecked(i)){
				foundEnabledUnchecked = true;
				break;
			}
		}
		return !foundEnabledUnchecked;
	}
}
