/*
 * Root type of every message; the bus matches handlers to a subclass's exact class.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Message;

public class BaseMessage {
}
