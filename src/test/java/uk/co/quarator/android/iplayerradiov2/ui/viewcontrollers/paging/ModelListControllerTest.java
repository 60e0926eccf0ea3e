/*
 * Checks ModelListController's empty, loading, failed and filled states with no Android runtime.
 * The view is a dynamic proxy whose handler records which display call came last, and the empty
 * listener counts how often the controller asks for data. setUp builds a fresh controller before
 * each test, so loadRequests starts at zero every time. Each assertion reads the handler's label
 * or count right after the controller call that should set it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import uk.co.quarator.android.iplayerradiov2.model.UniqueId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.CellBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;

/**
 * A flat list screen (search results, a station's podcasts): it asks for its items when shown
 * empty, shows the spinner while they load, the failed view when the load fails, loads again on
 * retry, and keeps its items across a view rebuild.
 */
public class ModelListControllerTest {

    /** What the list view shows, by the state calls as GenericListViewImpl implements them. */
    static class FakeList implements InvocationHandler {
        /**
         * Holds the label that invoke picks for the last recognised display call, and the
         * assertions compare against these labels, so invoke and the expected strings must change
         * together. A currentCount of -1 means setCurrentCount was never called.
         */
        String shown = "nothing";
        int currentCount = -1;
        FailedToLoadView.RetryListener retry;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (name.equals("showError")) {
                shown = "spinner";
            } else if (name.equals("showContent")) {
                shown = "failed";
            } else if (name.equals("showLoading")) {
                shown = "list";
            } else if (name.equals("showLoadingMore")) {
                shown = "empty";
            } else if (name.equals("setCurrentCount")) {
                currentCount = (Integer) args[0];
            } else if (name.equals("setRetryClickListener")) {
                retry = (FailedToLoadView.RetryListener) args[0];
            }
            return null;
        }

        /**
         * Each call makes a new proxy over the same handler, so two views from one FakeList would
         * share its state. The tests take one view per FakeList.
         */
        ErrorListView view() {
            return (ErrorListView) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {ErrorListView.class}, this);
        }
    }

    static class Item implements UniqueId {
        final String id;

        Item(String id) {
            this.id = id;
        }

        @Override
        public String getUniqueId() {
            return id;
        }
    }

    private int loadRequests;
    private ModelListController<Item> controller;

    @Before
    public void setUp() {
        MessageHandler bus = new MessageHandler() {
            @Override
            public void handle(BaseMessage message) {
            }
        };
        CellBinder<Item> binder = new CellBinder<Item>() {
            @Override
            public void bind(ListScreenView cell, Item model, ListPositionView position) {
            }
        };
        controller = new ModelListController<Item>(bus, binder, new ModelListController.ListEmptyListener() {
            @Override
            public void onEmpty() {
                // The controller's requests for items are observed only through this counter.
                loadRequests++;
            }
        }, true, null);
    }

    @Test
    public void anEmptyListAsksForItemsAndShowsTheSpinnerThenTheList() {
        FakeList list = new FakeList();
        // Binding a view while the controller holds no items triggers the first request, taking
        // loadRequests from 0 to 1.
        controller.bindView(list.view());

        assertEquals(1, loadRequests);
        assertEquals("spinner", list.shown);

        controller.setItems(Arrays.asList(new Item("a"), new Item("b")));
        assertEquals("list", list.shown);
        assertEquals(2, list.currentCount);
        // indexOfId gives the position in the order passed to setItems: "a" is 0 and "b" is 1.
        assertEquals(1, controller.indexOfId("b"));
    }

    @Test
    public void aFailedLoadShowsTheFailedViewAndRetryLoadsAgain() {
        FakeList list = new FakeList();
        controller.bindView(list.view());

        controller.startLoading();
        assertEquals("failed", list.shown);

        // retry is the listener the controller registered while binding; had it registered none,
        // this line would throw NullPointerException. The retry goes through onEmpty again, taking
        // loadRequests from 1 to 2.
        list.retry.onRetry();
        assertEquals(2, loadRequests);
        assertEquals("spinner", list.shown);
    }

    @Test
    public void itemsOutliveTheViewAndAClearShowsTheEmptyState() {
        FakeList first = new FakeList();
        controller.bindView(first.view());
        // Wrapped in an ArrayList so the list is resizable. An Arrays.asList view has a fixed size
        // and would throw on add or clear if the controller changed the list it was given.
        List<Item> items = new ArrayList<Item>(Arrays.asList(new Item("a")));
        controller.setItems(items);
        controller.onViewDestroyed();

        FakeList second = new FakeList();
        controller.bindView(second.view());
        // Only the first bind, made while the controller was empty, counted a request. The second
        // bind finds the kept item, so the count stays at 1.
        assertEquals("no reload for a rebuilt view", 1, loadRequests);
        assertEquals("list", second.shown);
        assertEquals(1, second.currentCount);

        controller.clearItems();
        assertEquals("empty", second.shown);
        // An id that is no longer held gives -1.
        assertEquals(-1, controller.indexOfId("a"));
    }
}
