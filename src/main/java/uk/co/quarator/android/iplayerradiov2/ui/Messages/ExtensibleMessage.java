/*
 * Declares an empty, non-final BaseMessage subclass and names the parent by its fully qualified
 * name.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Messages;

public class ExtensibleMessage extends uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage { }
