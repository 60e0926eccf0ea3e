/*
 * Non-final subclass of BaseMessage adding no members, left open for extension.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class BaseActionMessage extends BaseMessage {
}
