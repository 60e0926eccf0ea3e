/*
 * Receives any BaseMessage; EMPTY_HANDLER ignores every message, for example when used as a
 * fallback.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Message;

public interface MessageHandler {
	MessageHandler EMPTY_HANDLER = new MessageHandler() {
		@Override
		public void handle(BaseMessage message) {
			// noop
		}
	};

	void handle(BaseMessage message);
}
