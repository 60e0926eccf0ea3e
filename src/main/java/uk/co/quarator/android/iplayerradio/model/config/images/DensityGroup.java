/*
 * Holds one value per Android density bucket, and selects the value that matches a device density.
 * The fields are filled by Gson, and the default slot comes from the "default" key. Callers pass a
 * raw density through getSupportedDensity first, because getAssetForDensity accepts only the four
 * bucket constants and throws for anything else.
 */
package uk.co.quarator.android.iplayerradio.model.config.images;

import android.util.DisplayMetrics;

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
	 * Maps any density onto one of the four buckets. DENSITY_XXHIGH collapses to DENSITY_XHIGH,
	 * and unlisted values such as DENSITY_TV fall back to DENSITY_HIGH.
	 */
	public static int getSupportedDensity(int density) {
		int ret;
		switch (density) {
			case DisplayMetrics.DENSITY_MEDIUM:
				// medium density
				ret = DisplayMetrics.DENSITY_MEDIUM; // same as mdpi
				break;
	
			case DisplayMetrics.DENSITY_HIGH:
				// high density
				ret = DisplayMetrics.DENSITY_HIGH; // same as hdpi
				break;
	
			case DisplayMetrics.DENSITY_XHIGH:
			case DisplayMetrics.DENSITY_XXHIGH:
				ret = DisplayMetrics.DENSITY_XHIGH; // same as xhdpi
				break;
	
			case DisplayMetrics.DENSITY_LOW:
				// low density
				ret = DisplayMetrics.DENSITY_LOW; // same as ldpi
				break;
				
			default:
				// any other density falls back to hdpi
				ret = DisplayMetrics.DENSITY_HIGH;
				break;
		}
		return ret;
	}
	
	/**
	 * Only an exact bucket constant selects a field. The result is still null if that bucket was
	 * missing from the parsed JSON.
	 */
	public T getAssetForDensity(int density) {
		T ret;
		switch (density) {
			case DisplayMetrics.DENSITY_MEDIUM:
				ret = getMdpi();
				break;
	
			case DisplayMetrics.DENSITY_HIGH:
				ret = getHdpi();
				break;
	
			case DisplayMetrics.DENSITY_XHIGH:
				ret = getXhdpi();
				break;
	
			case DisplayMetrics.DENSITY_LOW:
				ret = getLdpi();
				break;
			default:
				throw new IllegalArgumentException("Supplied density is not supported, use getSupportedDensity first");
		}
		return ret;
	}

}
