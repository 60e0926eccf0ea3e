package uk.co.quarator.android.iplayerradiov2.ui.messagebus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.CategorySelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.RetryClickedMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.RetryClickedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.RetryMsg;

/**
 * How a view's events travel to the screens: the bus hands a message to the handler of its exact
 * class, passes the rest on, and a binder can answer a message with another one.
 */
public class MessageBusTest {

    private final List<BaseMessage> unhandled = new ArrayList<>();
    private final MessageHandler host = new MessageHandler() {
        @Override
        public void handle(BaseMessage message) {
            unhandled.add(message);
        }
    };

    @Test
    public void dispatchesByExactClassAndPassesTheRestOn() {
        final List<String> seen = new ArrayList<>();
        MessageBus bus = new MessageBus();
        bus.setFallbackHandler(host);
        bus.addHandler(RetryClickedMessage.class, new MessageBus.Handler2<RetryClickedMessage>() {
            @Override
            public void handle(RetryClickedMessage message) {
                seen.add("retry clicked");
            }
        });

        bus.handle(new RetryClickedMessage());
        // Messages of other classes, even with a similar meaning, are not this handler's.
        RetryClickedMsg other = new RetryClickedMsg();
        bus.handle(other);

        assertEquals(1, seen.size());
        assertEquals(1, unhandled.size());
        assertSame(other, unhandled.get(0));
        assertTrue(bus.hasHandler(new RetryClickedMessage()));

        try {
            bus.addHandler(RetryClickedMessage.class, new MessageBus.Handler2<RetryClickedMessage>() {
                @Override
                public void handle(RetryClickedMessage message) {
                }
            });
            fail("a second handler for one class is refused");
        } catch (IllegalStateException expected) {
        }

        // With no fallback an unmatched message is dropped without an error.
        new MessageBus().handle(new RetryMsg());
    }

    @Test
    public void subscriberMethodsAreRegisteredAndTheirFailuresReachTheSender() {
        final List<String> categories = new ArrayList<>();
        Object screen = new Object() {
            @MessageSubscriber.Subscribe
            private void onCategory(CategorySelectedMsg message) {
                categories.add(message.getCategoryId() + ":" + message.getCategoryName());
            }

            @MessageSubscriber.Subscribe
            private void onRetry(RetryMsg message) {
                throw new IllegalArgumentException("boom");
            }

            private void notSubscribed(RetryClickedMsg message) {
                categories.add("wrong");
            }
        };
        MessageBus bus = new MessageBus();
        bus.setFallbackHandler(host);
        MessageSubscriber.register(screen, bus);

        bus.handle(new CategorySelectedMsg("music", "Music"));
        bus.handle(new RetryClickedMsg());
        try {
            bus.handle(new RetryMsg());
            fail("a failing subscriber stops the dispatch");
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause().getCause() instanceof IllegalArgumentException);
        }

        assertEquals(1, categories.size());
        assertEquals("music:Music", categories.get(0));
        assertEquals(1, unhandled.size());
    }

    @Test
    public void binderAnswersAMessageWithAnotherOneForTheTarget() {
        MessageBinder binder = MessageBinder.create(host)
                .register(RetryClickedMessage.class, new MessageBinder.Handler2<RetryClickedMessage>() {
                    @Override
                    public BaseMessage handle(RetryClickedMessage message) {
                        return new RetryMsg();
                    }
                })
                .register(RetryMsg.class, new MessageBinder.Handler2<RetryMsg>() {
                    @Override
                    public BaseMessage handle(RetryMsg message) {
                        return MessageBinder.Handler2.NULL_RESULT;
                    }
                });

        binder.handle(new RetryClickedMessage());
        binder.handle(new RetryMsg());
        RetryClickedMsg unbound = new RetryClickedMsg();
        binder.handle(unbound);

        assertEquals(2, unhandled.size());
        assertTrue(unhandled.get(0) instanceof RetryMsg);
        assertSame(unbound, unhandled.get(1));
    }
}
