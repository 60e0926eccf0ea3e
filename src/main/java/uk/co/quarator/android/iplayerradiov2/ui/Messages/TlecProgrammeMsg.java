/*
 * Captures a TLEC id plus a Programme's id, display title and station id at construction. The
 * programme type is not read from the Programme; it arrives later through setType. The checks
 * isBrand and isSeries compare that type, and they return false until it is set.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class TlecProgrammeMsg extends BaseMessage {

	/**
	 * This is the only field that is not final; it stays null until setType is called.
	 */
	private Programme.Type type;
	private final TlecId tlecId;
	private final ProgrammeId programmeId;
	private final String displayTitle;
	private final StationId stationId;

	/**
	 * A null programme throws NullPointerException on getId, before the station or title is read.
	 */
	public TlecProgrammeMsg(TlecId tlecId, Programme programme) {
		this.tlecId = tlecId;
		this.programmeId = programme.getId();
		this.displayTitle = programme.getDisplayTitle();
		stationId = programme.getStationId();
	}

	public TlecId getTlecId() {
		return tlecId;
	}

	public ProgrammeId getProgrammeId() {
		return programmeId;
	}

	public String getDisplayTitle() {
		return displayTitle;
	}

	public StationId getStationId() {
		return stationId;
	}

	/**
	 * The null check comes first, so an unset type gives false instead of throwing; after
	 * setType(Programme.Type.BRAND) this returns true and isSeries returns false.
	 */
	public boolean isBrand() {
		return type != null && type.equals(Programme.Type.BRAND);
	}

	public boolean isSeries() {
		return type != null && type.equals(Programme.Type.SERIES);
	}

	/**
	 * Passing null puts the message back into the unset state, where both type checks return
	 * false.
	 */
	public void setType(Programme.Type type) {
		this.type = type;
	}
}
