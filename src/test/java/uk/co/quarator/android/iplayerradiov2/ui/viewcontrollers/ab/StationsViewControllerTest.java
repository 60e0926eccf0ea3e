/*
 * Tests StationsViewController without real views. java.lang.reflect.Proxy builds HomeStationsView
 * and ProgrammeView over two invocation handlers that record calls and keep the title, subtitle
 * and visible-station listener. setUp serves the stations list through ServicesFixture, wires
 * ModelServicesImpl into MutableDependencies and loads the list once. Each test serves a now/next
 * document, binds a controller to a fresh carousel and pumps the fixture with settle(). It then
 * reads the last recorded call on the programme panel as the final state.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.HomeStationsView;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.ProgrammeView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.stations.HomeContentViewImpl;
import uk.co.quarator.android.iplayerradiov2.util.HandlerSchedulerFactory;

/**
 * The home screen's station carousel: the focused station's cell shows what is on now from the
 * now/next endpoint, an empty state when nothing is on, and a reply for a station the user has
 * already scrolled past is dropped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StationsViewControllerTest {

    /** The programme panel of the focused station. */
    static class FakeProgramme implements InvocationHandler {
        /**
         * Method names in the order they were called, so tests can read the first calls or the
         * last one.
         */
        final List<String> calls = new ArrayList<String>();
        String title;
        String subtitle;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            calls.add(method.getName());
            if (method.getName().equals("setProgrammeTitle")) {
                title = (String) args[0];
            } else if (method.getName().equals("setProgrammeSubTitle")) {
                subtitle = (String) args[0];
            }
            return null;
        }
    }

    /** The carousel view; hands out the programme panel and keeps the visible-station listener. */
    static class FakeCarousel implements InvocationHandler {
        final FakeProgramme programme = new FakeProgramme();
        /**
         * Made once, so every getProgrammeView call returns the same panel and one handler records
         * all of its calls.
         */
        final ProgrammeView programmeView = (ProgrammeView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {ProgrammeView.class}, programme);
        HomeContentViewImpl.VisibleStationListener visible;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("getProgrammeView")) {
                return programmeView;
            } else if (method.getName().equals("setVisibleStationChangedListener")) {
                // The listener is kept so a test can act as the carousel scrolling to another
                // station.
                visible = (HomeContentViewImpl.VisibleStationListener) args[0];
            }
            return null;
        }

        /**
         * Each call makes a new proxy over this same handler.
         */
        HomeStationsView view() {
            return (HomeStationsView) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {HomeStationsView.class}, this);
        }
    }

    private ServicesFixture fixture;
    private MutableDependencies dependencies;
    private StationsList stations;

    @Before
    public void setUp() throws Exception {
        // Only the stations feed is served here; each test serves its own now/next document.
        fixture = new ServicesFixture().serve("/radio/feeds/stations.json", "stations.json");
        ModelServicesImpl services = new ModelServicesImpl(fixture.feedManager, null, fixture.tasks, null);
        dependencies = new MutableDependencies();
        dependencies.setModelServices(services);
        dependencies.setConfigProvider(fixture.tasks);
        dependencies.setSessionController(new HandlerSchedulerFactory());
        // The stations list is loaded once and passed to every controller that is built.
        stations = (StationsList) fixture.outcome(services.getStationsServices().createStationsTask(fixture.tasks));
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * Builds one selection for each id and then the local-radio page. Messages are ignored and
     * availability is always false.
     */
    private StationsViewController controllerFor(String... stationIds) {
        List<StationSelection> items = new ArrayList<StationSelection>();
        for (String id : stationIds) {
            items.add(StationSelection.forStation(new StationId(id)));
        }
        items.add(StationSelection.forLocalRadioPage());
        return new StationsViewController(items, stations, dependencies, new MessageHandler() {
            @Override
            public void handle(BaseMessage message) {
            }
        }, new Availability() {
            @Override
            public boolean isAvailable() {
                return false;
            }
        });
    }

    /**
     * A fixed 100 rounds of running the fixture's queued tasks with a pause between them, rather
     * than waiting on a condition.
     */
    private void settle() {
        for (int wait = 0; wait < 100; wait++) {
            fixture.run();
            ServicesFixture.sleep();
        }
    }

    @Test
    public void theFocusedStationShowsWhatIsOnNow() {
        fixture.serve("/radio/feeds/nownext.json", "nownext.json");
        FakeCarousel carousel = new FakeCarousel();

        controllerFor("bbc_radio_one").bindView(carousel.view());
        // Binding shows loading and sets the station's title at once, before any reply arrives.
        assertEquals(Arrays.asList("showLoading", "setStationTitle"), carousel.programme.calls);
        settle();

        // The title and subtitle come from the nownext.json fixture.
        assertEquals("Breakfast", carousel.programme.title);
        assertEquals("Monday", carousel.programme.subtitle);
        // After the reply, progress is set last.
        assertEquals("setProgress", carousel.programme.calls.get(carousel.programme.calls.size() - 1));
    }

    @Test
    public void aStationWithNothingOnNowShowsTheEmptyState() {
        // An empty items list means nothing is on now.
        fixture.serveText("/radio/feeds/nownext.json", "{\"nitro\": {\"results\": {\"items\": []}}}");
        FakeCarousel carousel = new FakeCarousel();

        controllerFor("bbc_radio_one").bindView(carousel.view());
        settle();

        assertNull(carousel.programme.title);
        assertEquals("showEmpty", carousel.programme.calls.get(carousel.programme.calls.size() - 1));
    }

    @Test
    public void aReplyForAStationScrolledPastIsDropped() {
        // The first document answers by default. A request carrying that sid gets the full fixture
        // instead.
        fixture.serveText("/radio/feeds/nownext.json", "{\"nitro\": {\"results\": {\"items\": []}}}")
                .serve("/radio/feeds/nownext.json", "sid=bbc_radio_one_fm", "nownext.json");
        FakeCarousel carousel = new FakeCarousel();

        controllerFor("bbc_radio_one", "bbc_radio_leeds").bindView(carousel.view());
        // The focus moves to the second station before any reply is handled, so a reply for the
        // first comes too late to be shown.
        carousel.visible.onVisibleStationChanged(1);
        settle();

        // The panel must show only the second station's empty state, never the first station's
        // programme.
        assertNull("radio one's programme is not shown under radio leeds", carousel.programme.title);
        assertEquals("showEmpty", carousel.programme.calls.get(carousel.programme.calls.size() - 1));
    }
}
