/*
 * Routes each message to at most one handler, chosen by the message's exact runtime class. If no
 * handler is registered for that class, the message goes to the fallback handler, or is dropped if
 * there is none.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Message;

import java.util.HashMap;
import java.util.Map;

public class MessageBus implements MessageHandler, MessageRegistry {
	
	/**
	 * Looked up by exact class, so a subclass of a registered message class finds no handler and
	 * falls through.
	 */
	private final Map<Class, Handler2> handlers = new HashMap<Class, Handler2>();
	private MessageHandler fallbackHandler;

	@Override
	public void handle(BaseMessage message) {
		dispatch(message);
	}

	public boolean hasHandler(BaseMessage message) {
		return handlers.containsKey(message.getClass());
	}

	public void setFallbackHandler(MessageHandler handler) {
		fallbackHandler = handler;
	}

	/**
	 * Typed and raw registration both reject a second handler for the same class with
	 * IllegalStateException.
	 */
	public <T extends BaseMessage> void addHandler(Class<T> key, Handler2<T> handler) {
		if (handlers.containsKey(key)) {
			throw new IllegalStateException("Only one message handler should be set for this message class : " + key.getSimpleName());
		}
		handlers.put(key, handler);
	}

	@Override
	public void registerHandler(Class key, MessageBus.Handler2 handler) {
		if (handlers.containsKey(key)) {
			throw new IllegalStateException("Only one message handler should be set for this message class : " + key.getSimpleName());
		}
		handlers.put(key, handler);
	}

	private void dispatch(BaseMessage message) {
		// For example, a ViewAllStationClipsMsg with no handler for its class goes to
		// fallbackHandler when that is set.
		Handler2 handler = handlers.get(message.getClass());
		if (handler != null) {
			handler.handle(message);
		}
		else if (fallbackHandler != null) {
			fallbackHandler.handle(message);
		}
	}

	public static interface Handler2<T extends BaseMessage> {
		void handle(T message);
	}
}
