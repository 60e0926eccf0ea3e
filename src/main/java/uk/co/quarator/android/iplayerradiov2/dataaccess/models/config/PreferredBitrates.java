/*
 * Plain holder of five int bitrates: high and low streaming, plus high, medium and low download.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.models.config;

public final class PreferredBitrates {

	public int hiStream;
	public int hiDownload;
	public int loDownload;
	public int medDownload;
	public int loStream;

}
