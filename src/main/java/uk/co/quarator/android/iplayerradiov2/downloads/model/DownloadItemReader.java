/*
 * Reads a DownloadQueueItem's stored fields back as typed values: text comes from the item
 * metadata map, numbers and dates are parsed from the strings ProgrammeMapper writes, and image,
 * expiry and progress come from the item's file and media downloads keyed by MetadataKey names.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.model;

import java.io.File;
import java.util.Date;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadHandle;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.downloads.events.FileItem;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.util.DateUtils;

public class DownloadItemReader {

	private DownloadQueueItem item;

	public DownloadItemReader(DownloadQueueItem item) {
		this.item = item;
	}

	public String getItemId() {
		return item.getItemId();
	}

	public long getSize() {
		return item.getSize();
	}

	public String getImageUrl() {
		// Throws NullPointerException when no IMAGE file download exists, whereas getImagePath
		// returns null in that case.
		return item.getFileDownloads().get(MetadataKey.IMAGE.name()).getUri().toString();
	}

	public String getImagePath() {
		FileItem imageDownload = item.getFileDownloads().get(MetadataKey.IMAGE.name());
		if (imageDownload == null) {
			return null;
		}
		return new File(imageDownload.getFilePath()).toString();
	}

	public String getId() {
		return item.getProgrammeId();
	}

	public String getShortSynopsis() {
		return item.getItemMetadata().get(MetadataKey.SHORT_SYNOPSIS.name());
	}

	public String getMediumSynopsis() {
		return item.getItemMetadata().get(MetadataKey.MED_SYNOPSIS.name());
	}

	public String getLongSynopsis() {
		return item.getItemMetadata().get(MetadataKey.LONG_SYNOPSIS.name());
	}

	public String getStationId() {
		return item.getItemMetadata().get(MetadataKey.STATION_ID.name());
	}

	public String getGuidanceText() {
		return item.getItemMetadata().get(MetadataKey.PARENTAL_GUIDANCE_TEXT.name());
	}

	public boolean hasGuidance() {
		// parseBoolean gives true only for "true" in any case, so a missing or other value reads
		// as false.
		return Boolean.parseBoolean(item.getItemMetadata().get(MetadataKey.HAS_PARENTAL_GUIDANCE.name()));
	}

	public String getDisplayTitle() {
		return item.getItemMetadata().get(MetadataKey.DISPLAY_TITLE.name());
	}

	public String getDisplaySubtitle() {
		return item.getItemMetadata().get(MetadataKey.DISPLAY_SUBTITLE.name());
	}

	public TlecId getTlecId() {
		return new TlecId(item.getItemMetadata().get(MetadataKey.TLEC_ID.name()));
	}

	public long getPlayDuration() {
		// Long.parseLong throws NumberFormatException if the key is missing or not a decimal
		// number.
		return Long.parseLong(item.getItemMetadata().get(MetadataKey.PLAY_DURATION.name()));
	}

	public boolean isExpired() {
		// Only completed downloads can expire; the time is compared with the stream's expiry date
		// or with the fallback from getExpiryDate.
		return isCompleted() && System.currentTimeMillis() > getExpiryDate().getTime();
	}

	public Date getReleaseDate() {
		String release_date = item.getItemMetadata().get(MetadataKey.RELEASE_DATE.name());
		if (release_date != null) {
			// The value is epoch milliseconds as text, so "0" gives the epoch itself.
			return new Date(Long.parseLong(release_date));
		}
		return null;
	}

	public boolean isCompleted() {
		return item.getStatus() == DownloadQueueItem.DownloadStatus.Completed;
	}

	public Map<String, String> getMetadata() {
		return item.getMetadata();
	}

	public String getVpid() {
		// Reads from getMetadata, not getItemMetadata like the other text fields.
		return item.getMetadata().get(MetadataKey.VPID.name());
	}

	public Date getExpiryDate() {
		DownloadHandle streamInfo = getStreamInfo();
		if (streamInfo != null && streamInfo.getExpiryDate() != null) {
			return streamInfo.getExpiryDate();
		} else {
			// Without a stream handle or its expiry date, DateUtils.addDays is applied to the
			// current time with 30, so the result depends on when this is called.
			return new Date(DateUtils.addDays(new Date(), 30));
		}
	}

	public DownloadProgress getStreamDetails() {
		DownloadHandle streamInfo = getStreamInfo();
		if (streamInfo != null) {
			return streamInfo.getProgress();
		} else {
			// A fresh DownloadProgress has zero byte counts, so its percent is 0.
			return new DownloadProgress();
		}
	}

	private DownloadHandle getStreamInfo() {
		final Map<String, DownloadHandle> media_downloads = item.getMediaDownloads();
		// Yields null when there are no media downloads, and also when none of them is under the
		// STREAM key.
		return !media_downloads.isEmpty() ? media_downloads.get(MetadataKey.STREAM.name()) : null;
	}

}
