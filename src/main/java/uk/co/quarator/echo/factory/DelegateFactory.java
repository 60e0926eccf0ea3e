/*
 * Single-method contract that builds a list of delegates from the app name and type, a start
 * counter name, an Android context, device data and a string-keyed config map.
 */
package uk.co.quarator.echo.factory;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import uk.co.quarator.echo.device.EchoDeviceDataProvider;
import uk.co.quarator.echo.enumerations.ApplicationType;
import uk.co.quarator.echo.interfaces.EventDelegate;

/**
 * Creates the delegates that an EchoTracker hands its calls to.
 */
public interface DelegateFactory {

    List<EventDelegate> createDelegates(String appName, ApplicationType appType, String startCounterName, Context context,
                                        EchoDeviceDataProvider device, HashMap<String, String> config);
}
