/*
 * Picks the brand pid if it has non-blank text, else the series pid, else an empty string; e.g.
 * (null, "p1") gives "p1".
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util;

public class TlecHelper {

	public static String resolveTlecId(final String brandPid, final String seriesPid){
		String tlecId = "";
		if(isLengthValid(brandPid)){
			tlecId = brandPid;
		} else if(isLengthValid(seriesPid)){
			tlecId = seriesPid;
		}
		
		return tlecId;
	}
	private static boolean isLengthValid(
			final String pid) {
		return pid != null && pid.trim().length() > 0;
	}
}
