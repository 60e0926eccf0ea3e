/*
 * Declares a non-final BaseMessage subclass that adds no fields or methods.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class BaseMessageW extends BaseMessage { }
