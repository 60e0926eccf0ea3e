/*
 * With the AFTER filter, AbsSpinner's own setSelection runs, and this empty body then takes the
 * place of ShadowAbsSpinner's, so no listener is called from inside the call.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAbsSpinner;

/**
 * The host's spinner as a device's: setSelection(int) only records the position and lays the
 * spinner out again; the selection listener is called from that layout, posted, not at once from
 * within setSelection as Robolectric's ShadowAbsSpinner does (a list binding its header calls
 * setSelection while the RecyclerView computes its layout). Registered for every test in
 * robolectric.properties.
 */
@Implements(AbsSpinner.class)
public class DeviceSpinner extends ShadowAbsSpinner {

    /**
     * Any code added here would run synchronously inside setSelection, during the caller's layout.
     */
    @Override
    @Filter(order = Filter.Order.AFTER)
    protected void setSelection(int position) {
    }
}
