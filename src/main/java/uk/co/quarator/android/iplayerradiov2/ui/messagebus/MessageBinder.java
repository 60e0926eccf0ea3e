/*
 * Wraps a MessageHandler with its own MessageBus, so typed handlers can be registered per message
 * class, and sets the wrapped target as the bus's fallback handler. A registered handler may
 * return a follow-up message, which is passed to the target; returning null (NULL_RESULT) ends the
 * chain. register returns this, so calls can be chained.
 */
package uk.co.quarator.android.iplayerradiov2.ui.messagebus;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;

public final class MessageBinder implements MessageHandler {

    public static interface Handler2<T extends BaseMessage> {
        /**
         * A constant null, compared by reference in register to mean there is no follow-up.
         */
        BaseMessage NULL_RESULT = null;
        BaseMessage handle(T message);
    }

    public static MessageBinder create(final MessageHandler target) {
        return new MessageBinder(target);
    }

    private final MessageHandler target;
    private final MessageBus dispatcher;

    private MessageBinder(MessageHandler target) {
        this.target = target;
        dispatcher = new MessageBus();
        dispatcher.setFallbackHandler(target);
    }

    public <T extends BaseMessage> MessageBinder register(final Class<T> messageClass, final Handler2<T> handler) {
        dispatcher.addHandler(messageClass, new MessageBus.Handler2<T>() {
            @Override
            public void handle(T message) {
                BaseMessage result = handler.handle(message);
                // A non-null result goes straight to target, not back through this binder's bus.
                if (result != Handler2.NULL_RESULT) {
                    target.handle(result);
                }
            }
        });
        return this;
    }

    @Override
    public void handle(final BaseMessage message) {
        dispatcher.handle(message);
    }

}
