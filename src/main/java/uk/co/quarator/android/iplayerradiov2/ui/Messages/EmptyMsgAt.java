/*
 * A final BaseMessage with no fields, so only its class distinguishes it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class EmptyMsgAt extends BaseMessage {}
