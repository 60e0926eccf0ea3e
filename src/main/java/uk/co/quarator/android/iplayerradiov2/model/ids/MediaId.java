/*
 * Reuses the string value of a station outlet id or a programme version id as a media id; toString
 * prefixes it with "MediaId:".
 */
package uk.co.quarator.android.iplayerradiov2.model.ids;

@SuppressWarnings("serial")
public final class MediaId extends StringIdBase {

	public MediaId(StationOutletId stationOutletId) {
		super(stationOutletId.stringValue());
	}


	public MediaId(ProgrammeVersionId id) {
		super(id.stringValue());
	}

	
	@Override
	public String toString() {
		return "MediaId:" + id;
	}
}
