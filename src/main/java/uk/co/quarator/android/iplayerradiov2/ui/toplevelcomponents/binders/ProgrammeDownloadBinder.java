/*
 * Fills a list cell for a downloaded programme, reading titles, expiry and stream progress from a
 * DownloadItemReader. Expiry is checked before any download state, so an expired item only gets
 * the placeholder text on its image overlay. Otherwise the state checks run in the order
 * completed, failed, downloading, queued. For a completed item, the action bar shows the time left
 * before expiry joined to the size metadata.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import java.util.Calendar;
import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloads.DownloadServices;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DownloadCellBinder.DownloadStrings;
import uk.co.quarator.android.iplayerradiov2.util.DateUtils;

public final class ProgrammeDownloadBinder {

	public static void bindDownload(ListScreenView view, DownloadQueueItem download, DownloadStrings downloadStrings, DownloadItemReader downloadItemReader, DownloadServices downloadServices) {
		
		view.setH1(downloadItemReader.getDisplayTitle());
		view.setH2(downloadItemReader.getDisplaySubtitle());
		
		String id = download.getItemId();
		
		// Expiry wins over every download state, so a completed but expired item is shown only
		// with the placeholder and never gets the expiry text.
		if (downloadItemReader.isExpired()) {
			bindOverlay(view, downloadStrings);
		} else if (downloadServices.hasCompleted(id)) {
			bindCompleted(view, download, downloadStrings, downloadItemReader);
		} else if (downloadServices.isFailed(id)) {
			DownloadCellBinder.bindFailed(view, download, downloadStrings);
		} else if (downloadServices.isDownloading(id)) {
			// Unlike DownloadBinder, progress comes from the reader's stream details percent
			// rather than from the queue item.
			DownloadCellBinder.bindDownloading(view, download, downloadStrings, downloadItemReader.getStreamDetails().getPercent());
		} else if (downloadServices.isQueued(id)) {		
			DownloadCellBinder.bindQueued(view, download, downloadStrings);
		}
	}
	
	private static void bindCompleted(ListScreenView view, DownloadQueueItem download, DownloadStrings downloadStrings, DownloadItemReader downloadItemReader) {	
		Date expires = downloadItemReader.getExpiryDate();
		// The day count is cast to int. When it is zero, the expiry time of day is shown instead:
		// expiry at 18:05 passes 18 and 5 to pairText. A count of 3 goes to countText as 3.
		int daysUntilExpiry = (int) DateUtils.daysBetween(new Date(), expires);
		String expiryString;
		if (daysUntilExpiry == 0) {
			// The Calendar uses the default time zone, so the hour and minute are local time.
			Calendar cal = Calendar.getInstance();
			cal.setTime(expires);
			expiryString = downloadStrings.pairText(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		} else {
			expiryString = downloadStrings.countText(daysUntilExpiry);
		}
		// The result has the form "<expiry text> | <size metadata>".
		view.setActionBarMetadata(expiryString + " | " + downloadStrings.actionBarMetadata(download.getSizeText()));
		view.hideImageOverlay();
	}

	/**
	 * Only sets the centre text; unlike bindCompleted it does not hide the overlay.
	 */
	private static void bindOverlay(ListScreenView view, DownloadStrings downloadStrings) {
		view.setImageOverlayCentreText(downloadStrings.placeholderText());
	}
}
