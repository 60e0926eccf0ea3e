package bbc.beacon.android;

import android.content.Context;
import android.os.Build;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.ResourceBundle;

/**
 * Used to create {@link BBCBeacon} objects.
 * 
 * The apps name, versionCode and versionName are set from within the app.
 */
public class BBCBeaconFactory {

	/**
	 * Reads the version from a bundled properties resource. A missing bundle or key throws
	 * MissingResourceException from makeBeacon.
	 */
	static String getLibraryVersion() {
		return ResourceBundle.getBundle("bbc.beacon.android.config.bbcbeacon")
				.getString("bbcbeacon.version");
	}

	/**
	 * Returns a 32 character lowercase hex MD5 of the id, for example 16 digest bytes each written
	 * as two hex digits. A null id gives "unknown", and a missing MD5 provider gives
	 * "unableToHash", so the result is never null.
	 */
	static String hashDeviceId(String deviceId) {
		String result = "unknown";
		if (deviceId != null) {
			result = "unableToHash";
			try {
				MessageDigest messageDigest = MessageDigest
						.getInstance("MD5");
				// getBytes uses the platform default charset, so non ASCII ids could hash
				// differently across platforms with different defaults.
				byte[] digest = messageDigest.digest(deviceId.getBytes());

				Formatter formatter = new Formatter();
				for (byte b : digest) {
					formatter.format("%02x", b);
				}
				result = formatter.toString();
			} catch (NoSuchAlgorithmException e) {
				// MD5 is always available, result stays "unableToHash" otherwise
			}
		}
		return result;
	}
	
	/**
	 * Produces, for example, "BBCBeacon/1.0 (Nexus 5; Android 4.4) iPlayer/2.1.6" from the library
	 * name and version, the device model and OS release, and the app name and version.
	 */
	private String makeUserAgentString(String appName, String versionName,
			String libraryName, String libraryVersion) {
		StringBuilder builder = new StringBuilder();
		builder.append(libraryName);
		builder.append("/");
		builder.append(libraryVersion);
		builder.append(" (");
		builder.append(Build.MODEL);
		builder.append("; Android ");
		builder.append(Build.VERSION.RELEASE);
		builder.append(") ");
		builder.append(appName);
		builder.append("/");
		builder.append(versionName);
		return builder.toString();
	}

	/**
	 * Protected so that a subclass can supply its own device identifier instead of reading system
	 * settings.
	 */
	protected DeviceIdentifier getDeviceIdentifier(Context context) {
		return new DeviceIdentifier(context);
	}
	
	protected StatsCache getStatsCache(Context context) {
		StatsCacheFactory factory = new StatsCacheFactory();
		return factory.getCache(context);
	}

	/**
	 * Create a new {@link BBCBeacon} object that can be used to send stats to
	 * the BBC.
	 * 
	 * @param context
	 * @param appName
	 *            The application name e.g. iPlayer
	 * @param versionName
	 *            The application version name e.g. 2.1.6.437_beta
	 * @return A new {@link BBCBeacon} to send stats
	 */
	public BBCBeacon makeBeacon(Context context, String appName,
			String versionName) {
		String libraryName = "BBCBeacon";
		String libraryShortName = "BBCBeacon_Android";
		String libraryVersion = getLibraryVersion();
		DeviceIdentifier deviceIdentifier = getDeviceIdentifier(context);
		// The hash is never null, which matters because IStatsAvUrlMaker rejects a null unique
		// identifier.
		String hashedDeviceId = hashDeviceId(deviceIdentifier.getDeviceIdentifier());
		SitestatUrlMaker statsUrlMaker = new SitestatUrlMaker(appName,
				versionName, libraryShortName, libraryVersion, hashedDeviceId);
		String userAgent = makeUserAgentString(appName, versionName,
				libraryName, libraryVersion);
		HttpRequestSender sender = new HttpRequestSender(userAgent);
		String deviceModel = deviceIdentifier.getDeviceModel();
		// The device model comes straight from Build.MODEL; if it were null this constructor would
		// throw.
		IStatsAvUrlMaker iStatsAvUrlMaker = new IStatsAvUrlMaker(hashedDeviceId, deviceModel);
		StatsCache cache = getStatsCache(context);
		return new BBCBeacon(statsUrlMaker, iStatsAvUrlMaker, sender, cache);
	}
}
