package uk.co.quarator.echo.factory;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import uk.co.quarator.echo.device.EchoDeviceDataProvider;
import uk.co.quarator.echo.enumerations.ApplicationType;
import uk.co.quarator.echo.interfaces.Delegate;

/**
 * 
 * A factory that will create the delegates the Echo module should use.
 * 
 */
public interface EchoDelegateFactory {
	/**
	 * Return a list of the relevant delegates to be used in the Echo module.
	 * 
	 * @return List<Delegate> List of Delegate implementation's that are either ready to use within the Echo module, or in the case where this is not possible, the list returned will be empty.
	 */
	List<Delegate> getDelegates(String appName, ApplicationType appType, String startCounterName, Context context, EchoDeviceDataProvider device, HashMap<String, String> config);
}
