/*
 * Carries text, title and a StationId, set in that constructor order. The fields are not final,
 * though no method here changes them after construction.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class StationTitleMessage extends BaseMessage {

	private String text;
	private String title;
	private StationId station;

	public StationTitleMessage(String text, String title, StationId station) {
		this.text = text;
		this.title = title;
		this.station = station;
	}

	public StationId getStation() {
		return station;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}
}
