/*
 * Non-final BaseMessage subclass with no members, so other classes may extend it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class PlainMessage extends BaseMessage {
}
