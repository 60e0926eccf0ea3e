/*
 * Gate whose isOpen reports whether parental control is enabled in the app settings. The settings
 * are resolved once from the context at construction and read on every call.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Gate;

public final class ParentalControlGate implements Gate {

    private final AppSettings settings;

    public ParentalControlGate(final Context context) {
        settings = SettingsLookup.resolveSettings(context);
    }

    @Override
    public boolean isOpen() {
        return settings.isParentalControlEnabled();
    }
}
