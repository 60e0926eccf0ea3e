/*
 * Registration side of the bus; MessageSubscriber registers methods through it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Message;

public interface MessageRegistry {
	void registerHandler(Class key, MessageBus.Handler2 handler);
}
