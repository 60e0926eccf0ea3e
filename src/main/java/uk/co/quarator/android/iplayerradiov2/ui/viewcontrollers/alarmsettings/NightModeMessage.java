/*
 * Immutable message that carries a single on/off value for night mode, fixed at construction and
 * read through isEnabled.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class NightModeMessage extends BaseMessage {
    
    private final boolean enabled;

    public NightModeMessage(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
