/*
 * Describes a programme within a TLEC as a message, built either from a Programme or from a title
 * alone. The Programme constructor copies that programme's id, display title and station id. The
 * title-only constructor leaves the id and station id null. The type is the only mutable field: it
 * is set afterwards through setType, and isBrand and isSeries both return false until it has been
 * set.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Programme.Type;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ProgrammeMessage extends BaseMessage {
	private final TlecId tlecId;
	private final ProgrammeId programmeId;
	private final String title;
	private final StationId stationId;
	private Type type;

	public ProgrammeMessage(TlecId tlecId, Programme programme) {
		this.tlecId = tlecId;
		this.programmeId = programme.getId();
		this.title = programme.getDisplayTitle();
		this.stationId = programme.getStationId();
	}

	/**
	 * Messages built here return null from getProgrammeId and getStationId, so callers of those
	 * getters must handle null.
	 */
	public ProgrammeMessage(TlecId tlecId, String title) {
		this.tlecId = tlecId;
		this.title = title;
		this.programmeId = null;
		this.stationId = null;
	}

	public TlecId getTlecId() { return tlecId; }

	public ProgrammeId getProgrammeId() { return programmeId; }

	public String getTitle() { return title; }

	public StationId getStationId() { return stationId; }

	public void setType(Type type) {
		this.type = type;
	}

	public boolean isBrand() {
		return type != null && type.equals(Type.BRAND);
	}

	public boolean isSeries() {
		return type != null && type.equals(Type.SERIES);
	}
}
