/*
 * Builds the message sent on the bus when See all is tapped, from the list's current TlecId.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmes;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;

public interface SeeAllMessageFactory
{
    BaseMessage createSeeAllMessage(TlecId programme);
}
