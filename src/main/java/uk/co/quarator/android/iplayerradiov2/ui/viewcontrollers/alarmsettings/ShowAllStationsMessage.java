/*
 * Carries no data; the message's type alone requests the full station list.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.alarmsettings;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ShowAllStationsMessage extends BaseMessage {
}
