/*
 * Carries nothing but its type; no fields or methods are declared.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class ShuffleMessage extends BaseMessage {
}
