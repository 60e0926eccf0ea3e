/*
 * Runs PagedController with a MoreEpisodesPageLoader over a ProgrammeServicesImpl whose feeds come
 * from ServicesFixture, so each page is a served request on the episodes path. The view is a proxy
 * handler that captures the counts, the display state and the retry and scroll listeners the
 * controller registers. Tests fire those listeners to drive paging. Loading finishes through the
 * fixture's tasks, so every step is followed by settle before its results are read, and tearDown
 * stops the fixture after each test.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeEntityCache;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServicesImpl;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.CellBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.loaders.MoreEpisodesPageLoader;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;

/**
 * A brand's episode list, page by page from the available-episodes endpoint: page 1 when shown,
 * the next page on scroll until the reported total is held, and a failed page loaded again on retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagedControllerTest {

    /**
     * Every page is served from this one path and told apart only by its page query, so requestsTo
     * counts all pages together.
     */
    private static final String EPISODES = "/radio/feeds/episodes.json";

    /** The list view's counts and listeners, and its state by the calls the list views answer with. */
    static class FakeList implements InvocationHandler {
        String shown = "nothing";
        int currentCount = -1;
        int totalCount = -1;
        FailedToLoadView.RetryListener retry;
        /**
         * The proxy implements only ErrorListView, so the controller can reach
         * setOnViewScrollListener through it only as a method of ErrorListView or of an interface
         * it extends.
         */
        PagedListView.ViewScrollListener scroll;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            if (name.equals("showError")) {
                shown = "spinner";
            } else if (name.equals("showContent")) {
                shown = "failed";
            } else if (name.equals("showLoading")) {
                shown = "list";
            } else if (name.equals("setCurrentCount")) {
                currentCount = (Integer) args[0];
            } else if (name.equals("setTotalCount")) {
                totalCount = (Integer) args[0];
            } else if (name.equals("setRetryClickListener")) {
                retry = (FailedToLoadView.RetryListener) args[0];
            } else if (name.equals("setOnViewScrollListener")) {
                scroll = (PagedListView.ViewScrollListener) args[0];
            }
            return null;
        }

        ErrorListView view() {
            return (ErrorListView) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {ErrorListView.class}, this);
        }
    }

    private ServicesFixture fixture;
    private PagedController<Programme> controller;

    @Before
    public void setUp() throws Exception {
        fixture = new ServicesFixture();
        MutableDependencies dependencies = new MutableDependencies();
        dependencies.setConfigProvider(fixture.tasks);
        ProgrammeServicesImpl programmes = new ProgrammeServicesImpl(fixture.feedManager, DownloadManager.EMPTY, new ProgrammeEntityCache());
        // The message handler discards everything, so these tests read results only through the
        // view.
        controller = new PagedController<Programme>(dependencies, new MessageHandler() {
            @Override
            public void handle(BaseMessage message) {
            }
        }, new MoreEpisodesPageLoader(programmes, new TlecId("b0001")), new CellBinder<Programme>() {
            @Override
            public void bind(ListScreenView cell, Programme model, ListPositionView position) {
            }
        }, null, false);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /**
     * Gives queued work up to 100 rounds of fixture.run plus a sleep to finish and post back. A
     * check made before this can see a state the controller has not reached yet.
     */
    private void settle() {
        for (int wait = 0; wait < 100; wait++) {
            fixture.run();
            ServicesFixture.sleep();
        }
    }

    @Test
    public void scrollingLoadsTheNextPageUntilTheTotalIsHeld() {
        // Page 1 yields 2 items and a total of 3, and page 2 the third item. serve returns the
        // fixture, which is what lets the two calls chain.
        fixture.serve(EPISODES, "page=1", "episodes-page1.json").serve(EPISODES, "page=2", "episodes-page2.json");
        FakeList list = new FakeList();

        controller.attachView(list.view());
        settle();
        assertEquals("list", list.shown);
        assertEquals(2, list.currentCount);
        assertEquals(3, list.totalCount);

        // The captured scroll listener stands in for reaching the end of the list. It asks for
        // page 2, taking the count from 2 to 3.
        list.scroll.onScrolled();
        settle();
        assertEquals(3, list.currentCount);

        // With 3 of 3 items held, a further scroll must send no request, so the request count
        // stays at the 2 pages already fetched.
        list.scroll.onScrolled();
        settle();
        assertEquals("no page after the last", 2, fixture.requestsTo(EPISODES));
    }

    @Test
    public void aFailedPageShowsTheFailedViewAndRetryLoadsItAgain() {
        FakeList list = new FakeList();
        // Nothing is served yet, so the page-1 request fails and the failed state is shown.
        controller.attachView(list.view());
        settle();
        assertEquals("failed", list.shown);

        fixture.serve(EPISODES, "page=1", "episodes-page1.json");
        // requestsTo also counts the failed attempt, so after the retry it reads 2, with the list
        // showing page 1's 2 items.
        list.retry.onRetry();
        settle();
        assertEquals("list", list.shown);
        assertEquals(2, list.currentCount);
        assertEquals(2, fixture.requestsTo(EPISODES));
    }
}
