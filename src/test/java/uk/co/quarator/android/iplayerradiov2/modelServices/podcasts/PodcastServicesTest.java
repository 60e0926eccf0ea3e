/*
 * Builds PodcastServicesImpl from an empty download manager, the fixture's feed manager and a
 * CachedEpisodeLookup, and runs its tasks through the fixture. The fixture serves the podcasts
 * document and one RSS feed. The station task picks the station's podcasts and counts their
 * episodes. The episode-list task reads the series' feed and writes each episode into the lookup,
 * which the test keeps in a field so it can read back what was stored. An unknown series comes
 * back from fixture.outcome as an Exception instead of being thrown.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServicesFixture;
import uk.co.quarator.android.iplayerradiov2.podcast.cache.CachedEpisodeLookup;
import uk.co.quarator.android.iplayerradiov2.podcast.cache.EpisodeLookup;

/**
 * Podcasts: a station's podcasts from the podcasts document, and a series' episodes from its RSS
 * feed, which the episode store keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PodcastServicesTest {

    private ServicesFixture fixture;
    private EpisodeLookup episodes;
    private PodcastServices services;

    @Before
    public void setUp() throws Exception {
        fixture = new ServicesFixture()
                .serve("/radio/feeds/podcasts.json", "podcasts.json")
                .serve("/radio/feeds/rss/breakfast.xml", "breakfast.xml");
        episodes = new CachedEpisodeLookup(fixture.context);
        // DownloadManager.EMPTY leaves downloads out, so every episode comes from the served feed.
        services = new PodcastServicesImpl(DownloadManager.EMPTY, fixture.feedManager, episodes);
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aStationsPodcastsAreThoseWithEpisodesLive() {
        List<Podcast> podcasts = (List<Podcast>) fixture.outcome(
                services.createStationPodcastsWithAvailableEpisodesTask("bbc_radio_one", fixture.tasks));

        // Only one podcast is expected for bbc_radio_one, with two episodes; the name says the
        // station task keeps only podcasts that have live episodes.
        assertEquals(1, podcasts.size());
        assertEquals("breakfast", podcasts.get(0).getId());
        assertEquals(2, podcasts.get(0).getEpisodeCount());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aPodcastWithoutAPublishDateIsStillListed() {
        fixture.serveText("/radio/feeds/podcasts.json", "{\"podcasts\": [{\"title\": \"Breakfast\", \"shortTitle\": \"breakfast\","
                + " \"feedUrl\": \"http://localhost:8765/radio/feeds/rss/breakfast.xml\", \"ionServiceId\": \"bbc_radio_one\", \"liveItems\": 2}]}");

        Object podcasts = fixture.outcome(services.createStationPodcastsWithAvailableEpisodesTask("bbc_radio_one", fixture.tasks));

        // Passing means the entry was parsed and listed without its missing date causing an error.
        assertEquals("breakfast", ((List<Podcast>) podcasts).get(0).getId());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aSeriesEpisodesComeFromItsFeedAndAreKeptByTheEpisodeStore() throws Exception {
        List<PodcastEpisode> list = (List<PodcastEpisode>) fixture.outcome(services.createPodcastEpisodeListTask("breakfast", fixture.tasks));

        assertEquals(2, list.size());
        PodcastEpisode monday = list.get(0);
        assertEquals("Monday", monday.getEpisodeTitle());
        assertEquals("breakfast", monday.getSeriesId());
        assertEquals("Breakfast", monday.getSeriesTitle());
        assertEquals("bbc_radio_one", monday.getStationId().stringValue());
        assertEquals("http://localhost:8765/radio/feeds/img/breakfast.jpg", monday.getImageUrl());
        // Looking Monday up in the lookup by its id gives the same title, which shows the list
        // task stored the episode as well as returning it.
        assertEquals(monday.getEpisodeTitle(), episodes.getEpisode(monday.getId()).getEpisodeTitle());
        // The most recent episode must be Monday, the same episode that is first in the list.
        PodcastEpisode mostRecent = (PodcastEpisode) fixture.outcome(services.createMostRecentPodcastFromSeriesTask("breakfast", fixture.tasks));
        assertEquals("Monday", mostRecent.getEpisodeTitle());
    }

    @Test
    public void aSeriesMissingFromThePodcastListIsReportedAsAFailure() {
        Object outcome = fixture.outcome(services.createPodcastEpisodeListTask("no_such_series", fixture.tasks));

        // The outcome is printed as the message, so a wrong result shows its value; passing needs
        // the failure to be returned as an Exception.
        assertTrue(String.valueOf(outcome), outcome instanceof Exception);
    }
}
