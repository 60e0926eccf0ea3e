package uk.co.quarator.echo.factory;

import android.content.Context;

import com.comscore.streaming.StreamSense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.quarator.echo.delegate.comscore.CSAppTag;
import uk.co.quarator.echo.delegate.comscore.ComScoreDelegate;
import uk.co.quarator.echo.delegate.comscore.UnsupportedComscoreVersion;
import uk.co.quarator.echo.delegate.rum.RumDelegate;
import uk.co.quarator.echo.delegate.spring.SpringDelegate;
import uk.co.quarator.echo.delegate.spring.SpringStreamsWrapper;
import uk.co.quarator.echo.device.EchoDeviceDataProvider;
import uk.co.quarator.echo.enumerations.ApplicationType;
import uk.co.quarator.echo.interfaces.Delegate;
import uk.co.quarator.echo.interfaces.EventDelegate;
import uk.co.quarator.rum.Outbox;
import uk.co.quarator.analytics.atinternet.AtInternetListener;
import uk.co.quarator.analytics.atinternet.PlatformDefaults;

/**
 * Builds delegates from string config flags. A missing flag parses as false, so that delegate is
 * left out.
 */
public class DefaultDelegateFactory implements EchoDelegateFactory, DelegateFactory {

	/**
	 * The delegates of getDelegates, then the AT Internet delegate when "ati.enabled" is set too.
	 */
	@Override
	public List<EventDelegate> createDelegates(String appName, ApplicationType appType,
			String startCounterName, Context context, EchoDeviceDataProvider device, HashMap<String, String> config) {
		List<EventDelegate> result = new ArrayList<EventDelegate>(getDelegates(appName, appType, startCounterName, context, device, config));

		if (Boolean.parseBoolean(config.get("enabled")) && Boolean.parseBoolean(config.get("ati.enabled"))) {
			result.add(new PlatformDefaults(appName, appType, startCounterName, context, device, config, new AtInternetListener()));
		}
		return result;
	}

	/*
	 * (Documented by the interface)
	 */
	@Override
	public List<Delegate> getDelegates(String appName, ApplicationType appType,
			String startCounterName, Context context, EchoDeviceDataProvider device, HashMap<String, String> config) {
		List<Delegate> result = new ArrayList<Delegate>();

		// The master "enabled" switch. When it is off, an empty list is returned and no delegate
		// or outbox is created.
		if (Boolean.parseBoolean(config.get("enabled"))) {

			if (Boolean.parseBoolean(config.get("comscore.enabled"))) {
				Delegate comscoreDelegate = getComScoreDelegate(appName, appType, startCounterName, context, device, config);

				// A null here means an unsupported comScore version was swallowed because debug is
				// off.
				if (comscoreDelegate != null) {
					result.add(comscoreDelegate);
				}
			}

			if (Boolean.parseBoolean(config.get("rum.enabled"))) {
				// The RUM outbox is started inside getRumDelegate, so enabling this flag starts
				// background sending at creation time.
				result.add(getRumDelegate(appName, context, device, config));
			}

			if (Boolean.parseBoolean(config.get("barb.enabled"))) {
				result.add(getSpringDelegate(appName, context, device, config));
			}

		}
		return result;
	}

	/*
	 * Private helper method which will return a configured comscore
	 * delegate to be used with the Echo module.
	 */
	private Delegate getComScoreDelegate(String appName, ApplicationType appType, String startCounterName, Context context, EchoDeviceDataProvider device, HashMap<String, String> config) {

		ComScoreDelegate delegate = null;

		try {

			delegate = new ComScoreDelegate(appName, appType, startCounterName, context, device, new StreamSense(), new CSAppTag(), config);

		} catch (UnsupportedComscoreVersion e) {
			// With debug off the delegate is dropped quietly. With debug on the
			// UnsupportedComscoreVersion propagates to the caller.
			if (!isDebugEnabled(config)) { // Only expose the problem during a
											// debug call.
				delegate = null;
			} else {
				throw e;
			}
		}

		return delegate;
	}

	/*
	 * Private helper method which will return a configured and running rum
	 * delegate to be used with the Echo module.
	 */
	private Delegate getRumDelegate(String appName, Context context, EchoDeviceDataProvider device, HashMap<String, String> config) {
		String url = getRumURL(config);
		Outbox outbox = new Outbox(device, url);
		outbox.start();

		return new RumDelegate(appName, device, outbox, config);
	}

	/*
	 * Private helper method which will return a configured spring
	 * delegate to be used with the Echo module.
	 */
	private Delegate getSpringDelegate(String appName, Context context, EchoDeviceDataProvider device, HashMap<String, String> config) {
		// "barb.site" is read without a check, so it may be null when the key is absent.
		SpringStreamsWrapper sensor = new SpringStreamsWrapper(config.get("barb.site"), appName, context);
		return new SpringDelegate(appName, sensor, device, config);
	}

	private String getRumURL(HashMap<String, String> config) {
		// "rum.url" must be present when RUM is enabled, because trim() on a missing key throws a
		// NullPointerException.
		return config.get("rum.url").trim();
	}

	/*
	 * Method used to determine if debug configuration option has been met.
	 * 
	 * @return true if level set to greater than zero, otherwise false.
	 */
	private boolean isDebugEnabled(HashMap<String, String> config) {
		boolean debugEnabled = false;
		try {
			// A missing or non-numeric "debug" value counts as disabled. For example, "2" enables
			// debug while "0" or "yes" do not.
			debugEnabled = Integer.parseInt(config.get("debug")) > 0;
		} catch (NumberFormatException e) {
			debugEnabled = false;
		}
		return debugEnabled;
	}
}
