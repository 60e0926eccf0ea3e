/*
 * Builds a FollowsServiceImpl over the fixture's feed manager and the base HTTP client from
 * ClientProvider, runs its tasks through the fixture and checks what they produce. The fixture
 * answers the follows list, one brand's programme document and the brand's follow check, which
 * returns an empty JSON object. To get the not-followed case, a test forgets the follow-check path
 * so that request is no longer served. The last test builds the unified MyRadio task by hand with
 * IsFollowingFeed, so the 404 reading is checked below the service as well. Each test gets a fresh
 * fixture, stopped again in tearDown.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.follows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.dataaccess.ClientProvider;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.favourites.Follow;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;
import uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.MainHandlerImpl;
import uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient.RequestHolder;

/**
 * Follows of the signed-in listener, through the app's HTTP client: the followed brands and
 * series, page by page, and whether one brand is followed, where a 404 means not followed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FollowsServiceTest {

    private ServicesFixture fixture;
    private FollowsService services;

    @Before
    public void setUp() throws Exception {
        // The follow-check body is only "{}", so the followed answer depends on the request
        // succeeding rather than on anything in the body.
        fixture = new ServicesFixture()
                .serve("/radio/feeds/follows.json", "follows.json")
                .serve("/radio/feeds/programmes.json", "pid=b0001", "brand.json")
                .serveText("/radio/feeds/follows/brands/b0001", "{}");
        services = new FollowsServiceImpl(fixture.feedManager, new ClientProvider(fixture.context).getBaseClient());
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theFollowedProgrammesArePagedFromTheFollowsEndpoint() {
        Page<Follow> follows = (Page<Follow>) fixture.outcome(services.createAllFollowingTask(fixture.tasks, 2, SortOrder.PROGRAMME_TITLES));

        assertEquals(2, follows.size());
        assertEquals("Breakfast", follows.get(0).getTitle());
        assertEquals(3, follows.get(0).getAvailableEpisodes());
        String request = fixture.lastRequestTo("/radio/feeds/follows.json");
        // The request itself is the assertion message, so a failure shows the query that was
        // actually sent.
        assertTrue(request, request.contains("sort=programme_titles") && request.contains("offset=20"));
    }

    @Test
    public void aBrandIsFollowedWhenTheServerHasItAndNotFollowedOnA404() {
        assertEquals(FollowsService.FollowState.FOLLOWED, fixture.outcome(services.createIsFollowingTask(new TlecId("b0001"), fixture.tasks)));

        // Once the path is forgotten, the same brand check runs against the server again and must
        // come back as NOT_FOLLOWED.
        fixture.forget("/radio/feeds/follows/brands/b0001");
        assertEquals(FollowsService.FollowState.NOT_FOLLOWED, fixture.outcome(services.createIsFollowingTask(new TlecId("b0001"), fixture.tasks)));
    }

    @Test
    public void theUnifiedTaskReadsA404FromTheResponseAsNotFollowed() {
        fixture.forget("/radio/feeds/follows/brands/b0001");
        // Only the task is built here, with a new RequestHolder and MainHandlerImpl, so the 404
        // reading is shown to belong to the task and not to FollowsServiceImpl.
        assertEquals(FollowsService.FollowState.NOT_FOLLOWED, fixture.outcome(new BBCRequestUnifiedHttpClientMyRadioTask<FollowsService.FollowState>(
                new ClientProvider(fixture.context).getBaseClient(), new IsFollowingFeed(fixture.feedManager.getFeedContext()),
                new IsFollowingFeed.Params(new TlecId("b0001"), Programme.Type.BRAND), new RequestHolder<FollowsService.FollowState>(), new MainHandlerImpl())));
    }
}
