/*
 * Builds StationListController on MutableDependencies that hold a ModelServicesImpl fed by
 * ServicesFixture, a fixed two-entry local-station service, and a message handler that keeps every
 * message. HomeView is a dynamic proxy whose handler records the last state shown and the retry
 * listener. The station entries go to Pages, a plain StationListView that keeps the last list it
 * was handed. The spinner appears during bindView, the list only after settle runs the load, and a
 * view destroyed before that must receive nothing.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServicesImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;
import uk.co.quarator.android.iplayerradiov2.modelServices.mylocalstations.MyLocalStationService;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.RetryMsg;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.HomeView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;

/**
 * The home screen's station list, loaded from the stations endpoint through the app's services:
 * the spinner while it loads, the stations in their order once it has, the failed view when the
 * load fails, and a new load on retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StationListControllerTest {

    /** The home view's states, by the calls HomeViewImpl answers with each one. */
    static class FakeHome implements InvocationHandler {
        /**
         * Set by the last of the three recognised state calls. retry stays null until the
         * controller registers a listener, so calling it earlier throws.
         */
        String shown = "nothing";
        FailedToLoadView.RetryListener retry;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (name.equals("showLoadingSpinner")) {
                shown = "spinner";
            } else if (name.equals("showStations")) {
                shown = "stations";
            } else if (name.equals("showFailedToLoad")) {
                shown = "failed";
            } else if (name.equals("setOnRetryClickerListener")) {
                retry = (FailedToLoadView.RetryListener) args[0];
            }
            return null;
        }

        HomeView view() {
            return (HomeView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HomeView.class}, this);
        }
    }

    /** The station pages beside the list: what the controller hands them. */
    static class Pages implements StationListController.StationListView {
        /**
         * Stays null until showStationItems is called, so a null here proves the controller handed
         * no entries over.
         */
        List<StationSelection> items;

        @Override
        public void showStationItems(List<StationSelection> stationsItems, StationsList stations) {
            items = stationsItems;
        }

        @Override
        public void showMessage(MessageHandler messages) {
        }

        @Override
        public void selectStation(StationSelection stationPlaying) {
        }

        /**
         * Reports no selection, and the other members do nothing, so only showStationItems leaves
         * a trace.
         */
        @Override
        public StationSelection getSelectedItem() {
            return null;
        }

        @Override
        public void onViewInflated(HomeView view) {
        }

        @Override
        public void onViewDestroyed() {
        }

        @Override
        public Object getState() {
            return null;
        }

        @Override
        public void restoreState(Object data) {
        }
    }

    private ServicesFixture fixture;
    /**
     * Collected in arrival order, so the latest message is the last element.
     */
    private final List<BaseMessage> messages = new ArrayList<BaseMessage>();
    private final Pages pages = new Pages();
    private StationListController controller;

    @Before
    public void setUp() throws Exception {
        fixture = new ServicesFixture();
        MutableDependencies dependencies = new MutableDependencies();
        dependencies.setModelServices(new ModelServicesImpl(fixture.feedManager, null, fixture.tasks, null));
        dependencies.setConfigProvider(fixture.tasks);
        // The first test's assertion message treats bbc_radio_gone as a saved id with no matching
        // station, one that must be skipped rather than shown.
        final List<String> myLocalStations = Arrays.asList("bbc_radio_leeds", "bbc_radio_gone");
        dependencies.setMyLocalStationService(new MyLocalStationService() {
            @Override
            public int getCount() {
                return myLocalStations.size();
            }

            @Override
            public StationId getStationId(int index) {
                // Builds a new StationId on each call from the string at that index. The index
                // must be below getCount, or get throws.
                return new StationId(myLocalStations.get(index));
            }
        });
        controller = new StationListController(dependencies, new MessageHandler() {
            @Override
            public void handle(BaseMessage message) {
                messages.add(message);
            }
        }, pages);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * Gives queued work up to 100 rounds of fixture.run plus a sleep to finish and post back, so
     * results are read only after the load has had time to complete.
     */
    private void settle() {
        for (int wait = 0; wait < 100; wait++) {
            fixture.run();
            ServicesFixture.sleep();
        }
    }

    @Test
    public void theListShowsNationalStationsThenMyLocalStationsThenTheLocalRadioPage() {
        fixture.serve("/radio/feeds/stations.json", "stations.json");
        FakeHome home = new FakeHome();

        // bindView shows the spinner before settle runs anything; the load itself finishes only
        // inside settle.
        controller.bindView(home.view());
        assertEquals("spinner", home.shown);
        settle();

        assertEquals("stations", home.shown);
        // The list has 3 entries: bbc_radio_one first, then bbc_radio_leeds, then the local radio
        // page. bbc_radio_gone, the second saved id, adds nothing.
        assertEquals(3, pages.items.size());
        assertEquals("bbc_radio_one", pages.items.get(0).getStationId().stringValue());
        assertEquals("a saved local station missing from the list is skipped",
                "bbc_radio_leeds", pages.items.get(1).getStationId().stringValue());
        // The last entry carries no station, so it is compared by page type only, against a fresh
        // forLocalRadioPage selection.
        assertEquals(StationSelection.forLocalRadioPage().getPageType(), pages.items.get(2).getPageType());
    }

    @Test
    public void aFailedLoadShowsTheFailedViewAndRetryLoadsAgain() {
        FakeHome home = new FakeHome();
        controller.bindView(home.view());
        // With no response served, the load fails. pages.items still being null shows that the
        // failure handed no entries over.
        settle();
        assertEquals("failed", home.shown);
        assertNull(pages.items);

        fixture.serve("/radio/feeds/stations.json", "stations.json");
        // The retry sends a RetryMsg through the handler and shows the spinner before any queued
        // work runs. Both are checked before settle.
        home.retry.onRetry();
        assertTrue(messages.get(messages.size() - 1) instanceof RetryMsg);
        assertEquals("spinner", home.shown);
        settle();
        assertEquals("stations", home.shown);
        assertEquals(3, pages.items.size());
    }

    @Test
    public void aListArrivingAfterTheViewIsGoneIsDropped() {
        fixture.serve("/radio/feeds/stations.json", "stations.json");
        FakeHome home = new FakeHome();
        controller.bindView(home.view());
        // The view goes away before settle lets the response arrive, so the late list must be
        // dropped. home keeps its spinner and Pages receives nothing.
        controller.onViewDestroyed();
        settle();

        assertEquals("spinner", home.shown);
        assertNull(pages.items);
    }
}
