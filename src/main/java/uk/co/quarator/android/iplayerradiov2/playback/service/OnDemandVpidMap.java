/*
 * Maps programme version ids to programme ids. Looking up an unknown version id throws the checked
 * ProgrammeIdNotFoundException instead of returning null.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;

public final class OnDemandVpidMap {
	
	private HashMap<ProgrammeVersionId, ProgrammeId> vpidToPidMap = new HashMap<ProgrammeVersionId, ProgrammeId>();
	
	/**
	 * Extends Throwable directly, so a catch of Exception does not catch it.
	 */
	public final class ProgrammeIdNotFoundException extends Throwable {

		public ProgrammeIdNotFoundException(String detailMessage) {
			super(detailMessage);
		}
		
	}
	
	public ProgrammeId getProgrammeId(ProgrammeVersionId vpidAsInt)
			throws ProgrammeIdNotFoundException {
		// The key is checked for presence, so a key stored with a null value returns null instead
		// of throwing.
		if(!vpidToPidMap.containsKey(vpidAsInt)) {
			throw new ProgrammeIdNotFoundException("Programme Id not found for Vpid: " + vpidAsInt);
		}
		return vpidToPidMap.get(vpidAsInt);
	}

	public void putProgrammeId(ProgrammeVersionId vpidAsInt, ProgrammeId pidAsString) {
		// A version id that is stored again replaces its earlier programme id.
		vpidToPidMap.put(vpidAsInt, pidAsString);
	}

}
