/*
 * Holds one value per screen density, read from JSON through Gson, and picks the one for a device.
 * getSupportedDensity maps a device density onto one of the four stored buckets.
 * getAssetForDensity accepts only those four values, so its input should come from
 * getSupportedDensity.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import android.util.DisplayMetrics;

import com.google.gson.annotations.SerializedName;

public class DensityGroup<T>
{
	/**
	 * Java cannot name a field "default", so this annotation maps the JSON key onto this field.
	 */
	@SerializedName("default")
	private T vardefault;
	private T ldpi;
	private T mdpi;
	private T hdpi;
	private T xhdpi;

	public T getDefault()
	{
		return vardefault;
	}

	public T getLdpi()
	{
		return ldpi;
	}

	public T getMdpi()
	{
		return mdpi;
	}

	public T getHdpi()
	{
		return hdpi;
	}

	public T getXhdpi()
	{
		return xhdpi;
	}
	
	public static int getSupportedDensity( int devicedensity )
	{
		// HIGH is the fallback for any density not listed below.
		int ret = DisplayMetrics.DENSITY_HIGH;
		switch(devicedensity)
		{
		case DisplayMetrics.DENSITY_MEDIUM:
			ret = DisplayMetrics.DENSITY_MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			ret = DisplayMetrics.DENSITY_HIGH;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
		// XXHIGH shares the XHIGH value because there is no separate field for it.
		case DisplayMetrics.DENSITY_XXHIGH:
			ret = DisplayMetrics.DENSITY_XHIGH;
			break;
		case DisplayMetrics.DENSITY_LOW:
			ret = DisplayMetrics.DENSITY_LOW;
			break;
		}

		return ret;
	}
	
	public T getAssetForDensity(int density)
	{
		T ret;
		switch(density)
		{
		case DisplayMetrics.DENSITY_LOW:
			ret = getLdpi();
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			ret = getMdpi();
			break;
		case DisplayMetrics.DENSITY_HIGH:
			ret = getHdpi();
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			ret = getXhdpi();
			break;
		default:
			// getDefault is never used as a fallback here; unsupported values throw.
			throw new IllegalArgumentException("Supplied density is not supported, use getSupportedDensity first");
		}
		return ret;
	}
	
}
