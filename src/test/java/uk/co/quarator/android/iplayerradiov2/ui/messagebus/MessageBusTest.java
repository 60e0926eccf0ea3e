/*
 * Tests for the UI message bus and the binders built on it, using plain JUnit with no Android
 * runtime. Every test sends messages the bus or binder cannot place to one shared fallback
 * handler, host, which records them in unhandled. The assertions then check what reached a handler
 * and what was passed on. The tests cover dispatch by exact class, handlers found from annotated
 * methods by MessageSubscriber.register, and MessageBinder turning one message into another for
 * its target.
 */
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
import uk.co.quarator.android.iplayerradiov2.ui.Messages.RetryMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortByAzMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortByPopularityMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TlecMessageSelector;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TlecProgrammeSelector;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme.FollowedMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme.TlecIdMessage;

/**
 * How a view's events travel to the screens: the bus hands a message to the handler of its exact
 * class, passes the rest on, and a binder can answer a message with another one.
 */
public class MessageBusTest {

    /**
     * Everything the fallback handler received, in order. JUnit 4 makes a new test instance for
     * each test method, so every test starts with this list empty.
     */
    private final List<BaseMessage> unhandled = new ArrayList<>();
    /**
     * The fallback handler shared by bus and binder alike. It only records each message, so a test
     * can check exactly what was passed on, down to the very object with assertSame.
     */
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
        // Handler keyed on SortByAzMessage.class. The bus looks it up by the message's own class,
        // so the SortByPopularityMessage sent next finds no handler and reaches host.
        bus.addHandler(SortByAzMessage.class, new MessageBus.Handler2<SortByAzMessage>() {
            @Override
            public void handle(SortByAzMessage message) {
                seen.add("retry clicked");
            }
        });

        bus.handle(new SortByAzMessage());
        // Messages of other classes are not this handler's.
        SortByPopularityMessage other = new SortByPopularityMessage();
        bus.handle(other);

        // One message went each way: the handler saw only the SortByAzMessage, and the fallback
        // got the other one as the very same object.
        assertEquals(1, seen.size());
        assertEquals(1, unhandled.size());
        assertSame(other, unhandled.get(0));
        // hasHandler is asked with a fresh instance, so the match is made by class, not by the
        // object that was registered.
        assertTrue(bus.hasHandler(new SortByAzMessage()));

        // A second registration for a class that already has a handler throws
        // IllegalStateException. It neither replaces the first handler nor runs beside it.
        try {
            bus.addHandler(SortByAzMessage.class, new MessageBus.Handler2<SortByAzMessage>() {
                @Override
                public void handle(SortByAzMessage message) {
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
        // The subscriber methods are private, so register has to reach them by reflection. Only
        // methods marked @Subscribe are registered, each for the class of its parameter.
        Object screen = new Object() {
            @MessageSubscriber.Subscribe
            private void onCategory(CategorySelectedMsg message) {
                categories.add(message.getCategoryId() + ":" + message.getCategoryName());
            }

            @MessageSubscriber.Subscribe
            private void onRetry(RetryMsg message) {
                throw new IllegalArgumentException("boom");
            }

            // This method is not annotated, so SortByPopularityMessage finds no handler and goes
            // to host. It is the single entry counted in unhandled below.
            private void notSubscribed(SortByPopularityMessage message) {
                categories.add("wrong");
            }
        };
        MessageBus bus = new MessageBus();
        bus.setFallbackHandler(host);
        MessageSubscriber.register(screen, bus);

        bus.handle(new CategorySelectedMsg("music", "Music"));
        bus.handle(new SortByPopularityMessage());
        // The subscriber's exception reaches the caller of handle wrapped twice, so the original
        // IllegalArgumentException is the cause of the cause.
        try {
            bus.handle(new RetryMsg());
            fail("a failing subscriber stops the dispatch");
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause().getCause() instanceof IllegalArgumentException);
        }

        // onCategory ran once, joining id and name as "music:Music", and the method without the
        // annotation never ran.
        assertEquals(1, categories.size());
        assertEquals("music:Music", categories.get(0));
        assertEquals(1, unhandled.size());
    }

    @Test
    public void binderAnswersAMessageWithAnotherOneForTheTarget() {
        // create takes the target that receives each handler's returned message and every message
        // that has no registered handler.
        MessageBinder binder = MessageBinder.create(host)
                .register(SortByAzMessage.class, new MessageBinder.Handler2<SortByAzMessage>() {
                    @Override
                    public BaseMessage handle(SortByAzMessage message) {
                        return new RetryMsg();
                    }
                })
                .register(RetryMsg.class, new MessageBinder.Handler2<RetryMsg>() {
                    @Override
                    public BaseMessage handle(RetryMsg message) {
                        return MessageBinder.Handler2.NULL_RESULT;
                    }
                });

        // The RetryMsg returned here goes straight to host, not back through the binder's own
        // RetryMsg handler. Had it gone back, that handler's NULL_RESULT would have kept it out of
        // unhandled.
        binder.handle(new SortByAzMessage());
        // NULL_RESULT means no answer, so nothing is passed on for this message.
        binder.handle(new RetryMsg());
        SortByPopularityMessage unbound = new SortByPopularityMessage();
        binder.handle(unbound);

        // Two entries: the RetryMsg produced for the SortByAzMessage, then the unbound message
        // itself, untouched.
        assertEquals(2, unhandled.size());
        assertTrue(unhandled.get(0) instanceof RetryMsg);
        assertSame(unbound, unhandled.get(1));
    }

    @Test
    public void programmeSelectorsPassFollowMessagesOnBeforeAProgrammeIsSelected() {
        // Each selector gets the message class it is registered for here. The assertions show both
        // pass their message on to host as the same instance, in the order handled.
        MessageBinder binder = MessageBinder.create(host)
                .register(FollowedMessage.class, new TlecProgrammeSelector())
                .register(TlecIdMessage.class, new TlecMessageSelector());
        TlecIdMessage unfollowed = new TlecIdMessage(new TlecId("b006wkqb"));
        FollowedMessage followed = new FollowedMessage(new TlecId("b006wkqb"));

        binder.handle(unfollowed);
        binder.handle(followed);

        assertEquals(2, unhandled.size());
        assertSame(unfollowed, unhandled.get(0));
        assertSame(followed, unhandled.get(1));
    }
}
