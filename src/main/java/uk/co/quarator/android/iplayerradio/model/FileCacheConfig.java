package uk.co.quarator.android.iplayerradio.model;

public class FileCacheConfig
{
	/**
	 * The value used when the config gives no water mark
	 */
	public static final int INVALID_WATERMARK = -1;

	/**
	 * Both marks stay INVALID_WATERMARK when the config omits them.
	 */
	private int lowWaterMark = INVALID_WATERMARK;
	
	private int highWaterMark = INVALID_WATERMARK;
	
	public int getLowWaterMark() {
		return lowWaterMark;
	}
	
	public int getHighWaterMark() {
		return highWaterMark;
	}
}
