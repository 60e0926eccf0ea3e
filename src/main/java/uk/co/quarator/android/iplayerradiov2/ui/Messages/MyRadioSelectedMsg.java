/*
 * Final message with no fields, marked SerializableMessage; receivers act on its type alone.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public final class MyRadioSelectedMsg extends BaseMessage implements SerializableMessage {}
