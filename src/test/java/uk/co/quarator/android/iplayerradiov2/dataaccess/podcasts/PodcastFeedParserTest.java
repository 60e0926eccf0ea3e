/*
 * Feeds PodcastFeedParser RSS documents built in memory and checks what it makes of the channel
 * and its items. parse wraps the given items in a fixed channel with title, link, description,
 * pubDate, image and seriesDetails, so each test varies only the items. The second test builds its
 * own channel with no pubDate or image. Together the tests pin which item fields are optional
 * (media content, a readable pubDate) and which one, the description, makes the whole feed fail.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.podcasts;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastSeries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A podcast series' RSS feed read into the series and its episodes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PodcastFeedParserTest {

    /**
     * Carries both the secure enclosure and media:content. The file link read back is the
     * enclosure's https URL, while the size and duration come from the media element.
     */
    private static final String ITEM_WITH_MEDIA = "<item><title>Episode 2</title><description>Second</description>"
            + "<pubDate>Tue, 2 Jan 2018 10:00:00 +0000</pubDate><ppg:enclosureSecure url=\"https://localhost/e2.mp3\"/>"
            + "<media:content url=\"http://localhost/e2.mp3\" fileSize=\"2048\" duration=\"90\"/></item>";
    /**
     * No media:content and an unreadable pubDate. The parser keeps the episode, with a null file
     * link and no pub date, even though an enclosure URL is present.
     */
    private static final String ITEM_WITHOUT_MEDIA = "<item><title>Episode 1</title><description>First</description>"
            + "<pubDate>not a date</pubDate><ppg:enclosureSecure url=\"https://localhost/e1.mp3\"/></item>";

    private static PodcastSeries parse(String items) throws Exception {
        // The ppg: and media: prefixes are never declared in these documents; the tests rely on
        // the parser accepting them as written.
        String rss = "<rss><channel><title>Series</title><link>http://localhost/series</link><description>About</description><pubDate>Mon, 1 Jan 2018 10:00:00 +0000</pubDate>"
                + "<image><url>http://localhost/series.jpg</url></image><ppg:seriesDetails daysLive=\"30\" frequency=\"weekly\"/>"
                + items + "</channel></rss>";
        return new PodcastFeedParser().parse(new ByteArrayInputStream(rss.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsTheSeriesAndItsEpisodes() throws Exception {
        PodcastSeries series = parse(ITEM_WITH_MEDIA + ITEM_WITHOUT_MEDIA);

        assertEquals("Series", series.getTitle());
        List<PodcastEpisode> episodes = series.getEpisodes();
        // Episodes come back in document order, so the item with media is first.
        assertEquals(2, episodes.size());
        PodcastEpisode withMedia = episodes.get(0);
        assertEquals("Episode 2", withMedia.getEpisodeTitle());
        assertEquals("https://localhost/e2.mp3", withMedia.getFileLink());
        assertEquals(2048, withMedia.getFileSize());
        // The feed's duration of 90 is read as seconds: 90 * 1000 = 90000 ms.
        assertEquals(90000, withMedia.getDurationInMillis());
        assertTrue(withMedia.hasPubDate());
        PodcastEpisode withoutMedia = episodes.get(1);
        // The enclosure URL alone gives no file link; without media:content it stays null.
        assertNull(withoutMedia.getFileLink());
        assertFalse(withoutMedia.hasPubDate());
    }

    @Test
    public void aSeriesWithoutAPubDateIsStillRead() throws Exception {
        String rss = "<rss><channel><title>Series</title><link>http://localhost/series</link><description>About</description>"
                + ITEM_WITH_MEDIA + "</channel></rss>";
        PodcastSeries series = new PodcastFeedParser().parse(new ByteArrayInputStream(rss.getBytes(StandardCharsets.UTF_8)));

        assertEquals("Series", series.getTitle());
        assertEquals(1, series.getEpisodes().size());
    }

    @Test
    public void anEpisodeWithoutADescriptionFailsTheFeed() throws Exception {
        try {
            // This item has a title and pubDate but no description. The parser rejects the whole
            // feed with IllegalArgumentException instead of skipping the item.
            parse("<item><title>Episode</title><pubDate>Tue, 2 Jan 2018 10:00:00 +0000</pubDate></item>");
            fail("episode without description accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}
