package uk.co.quarator.android.iplayerradio.model.config.images;

import com.google.gson.annotations.SerializedName;

public class DensityGroup<T> {

	private T ldpi;
	private T mdpi;
	private T hdpi;
	private T xhdpi;
	
	@SerializedName("default")
	private T defaultValue;

	public T getDefault() {
		return defaultValue;
	}

	public T getLdpi() {
		return ldpi;
	}

	public T getMdpi() {
		return mdpi;
	}

	public T getHdpi() {
		return hdpi;
	}

	public T getXhdpi() {
		return xhdpi;
	}

	/**
	 * Maps a device density to one this group has an entry for; 480 shares the 320 asset and
	 * unknown densities fall back to 240.
	 */
	public static int getSupportedDensity(int density) {
		int ret;
		switch (density) {
			case 160:
				// medium density
				ret = 160; // same as mdpi
				break;
	
			case 240:
				// high density
				ret = 240; // same as hdpi
				break;
	
			case 320:
			case 480:
				ret = 320; // same as xhdpi
				break;
	
			case 120:
				// low density
				ret = 120; // same as ldpi
				break;
				
			default:
				// any other density falls back to hdpi
				ret = 240;
				break;
		}
		return ret;
	}
	
	/**
	 * Only 120, 160, 240 and 320 are accepted, so callers must pass the result of
	 * getSupportedDensity; the returned asset may be null if the config omitted that bucket.
	 */
	public T getAssetForDensity(int density) {
		T ret;
		switch (density) {
			case 160:
				ret = getMdpi();
				break;
	
			case 240:
				ret = getHdpi();
				break;
	
			case 320:
				ret = getXhdpi();
				break;
	
			case 120:
				ret = getLdpi();
				break;
			default:
				throw new IllegalArgumentException("Supplied density is not supported, use getSupportedDensity first");
		}
		return ret;
	}

}
