/*
 * Builds a TlecId from id or, if that is null or only whitespace, from predecessorId. When both
 * are blank it returns TlecId.NULL, so callers never receive null.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;

public final class TlecIds {
	
	public static TlecId parseTlecId(String id, String predecessorId) {
		TlecId tlecId = TlecId.NULL;
		
		if (isNotBlank(id)) {
			tlecId = new TlecId(id);
		}
		else if (isNotBlank(predecessorId)) {
			tlecId = new TlecId(predecessorId);
		}
		
		return tlecId;
	}
	
	private static boolean isNotBlank(String id) {
		return id != null && id.trim().length() > 0;
	}
}
