/*
 * Message with no fields, marked SerializableMessage; it is not final, so it can be subclassed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public class FavouritesSelectedMsg extends BaseMessage implements SerializableMessage {}
