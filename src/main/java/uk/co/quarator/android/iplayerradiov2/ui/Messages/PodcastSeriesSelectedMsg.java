/*
 * Describes a chosen podcast series by id, title, station and episode count, and is marked
 * SerializableMessage. Id, title and count are final. The station can be replaced after
 * construction.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public final class PodcastSeriesSelectedMsg extends BaseMessage implements SerializableMessage {

	private final String podcastSeriesId;
	private final String podcastSeriesTitle;
	private final int episodeCount;
	/**
	 * This is the only field that is not final; setStationId can overwrite it, so a receiver may
	 * see a station that differs from the one given to the constructor.
	 */
	private StationId stationId;

	/**
	 * Parameter order is id, title, station, then count. The count is stored without a check, so
	 * zero or a negative value passes through unchanged.
	 */
	public PodcastSeriesSelectedMsg(String podcastSeriesId, String podcastSeriesTitle, StationId stationId, int episodeCount) {
		this.podcastSeriesId = podcastSeriesId;
		this.podcastSeriesTitle = podcastSeriesTitle;
		this.stationId = stationId;
		this.episodeCount = episodeCount;
	}

	public String getId() {
		return podcastSeriesId;
	}

	public String getTitle() {
		return podcastSeriesTitle;
	}

	public StationId getStationId() {
		return stationId;
	}

	public void setStationId(StationId stationId) {
		this.stationId = stationId;
	}

	public int getEpisodeCount() {
		return episodeCount;
	}
}
