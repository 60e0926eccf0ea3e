/*
 * Checks how EventBus dispatches events. Listeners get events of the class they subscribed to, in
 * subscription order, and a throwing listener does not stop the ones after it. An event published
 * from inside a listener is delivered only after the current event has reached every listener. A
 * sticky provider is run for each new subscriber until it is unregistered. JUnit makes a new
 * instance for each test, so every test starts with a fresh bus and an empty seen list.
 */
package uk.co.quarator.events;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class EventBusTest {
    private final EventBus bus = new EventBus();
    private final List<String> seen = new ArrayList<>();

    @Test
    public void eventsReachTheListenersOfTheirClassInOrderEvenWhenOneThrows() {
        EventBus.Listener<String> first = event -> seen.add("first " + event);
        EventBus.Listener<String> failing = event -> {
            throw new IllegalStateException("listener failed");
        };
        EventBus.Listener<String> last = event -> seen.add("last " + event);
        EventBus.Listener<Integer> numbers = event -> seen.add("number " + event);
        bus.subscribe(String.class, first);
        bus.subscribe(String.class, failing);
        bus.subscribe(String.class, last);
        bus.subscribe(Integer.class, numbers);

        bus.publish("play");
        // The exception from the failing listener does not reach publish: "last play" still
        // follows, and the Integer listener hears nothing.
        assertEquals("[first play, last play]", seen.toString());

        bus.unsubscribe(String.class, first);
        bus.publish("stop");
        // After unsubscribe, only the remaining String listeners get "stop", still in their order.
        assertEquals("[first play, last play, last stop]", seen.toString());
    }

    @Test
    public void anEventPublishedByAListenerWaitsForTheCurrentOne() {
        EventBus.Listener<String> republisher = event -> {
            if (event.equals("outer")) {
                bus.publish("inner");
            }
            seen.add("a " + event);
        };
        EventBus.Listener<String> other = event -> seen.add("b " + event);
        bus.subscribe(String.class, republisher);
        bus.subscribe(String.class, other);

        bus.publish("outer");
        // "inner" waits until both listeners have handled "outer". So "a outer" is added after the
        // nested publish returns, and still comes before "a inner".
        assertEquals("[a outer, b outer, a inner, b inner]", seen.toString());
    }

    @Test
    public void aStickyListenerHearsOfEachNewSubscriberUntilUnregistered() {
        // The sticky provider is handed each new subscriber and calls it directly. After
        // unregisterSticky the late subscriber gets nothing, so only "current state" is recorded.
        bus.registerSticky(String.class, listener -> listener.invoke("current state"));
        EventBus.Listener<String> listener = seen::add;
        bus.subscribe(String.class, listener);
        bus.unregisterSticky(String.class);
        bus.subscribe(String.class, event -> seen.add("late " + event));
        assertEquals("[current state]", seen.toString());
    }
}
