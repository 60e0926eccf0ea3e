/*
 * Parses podcast RSS documents built from strings. feed() wraps item elements in a channel with a
 * title, link, image, feed link and series details, and parse() runs PodcastXmlParser over the
 * UTF-8 bytes. The tests check the channel fields and each episode's fields, and that one bad item
 * fails the whole parse.
 */
package uk.co.quarator.android.iplayerradio.model.podcasts;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PodcastXmlParserTest {

    /**
     * The single valid episode: its media:content element supplies the link, file size and
     * duration, and its date uses the RSS day-month-year form with a numeric offset.
     */
    private static final String ITEM = "<item><title>Ep 1</title><description>First</description>"
            + "<pubDate>Sun, 17 Jul 2011 20:10:19 +0000</pubDate>"
            + "<media:content url=\"http://localhost/ep1.mp3\" fileSize=\"2048\" duration=\"90\"/></item>";

    private static String feed(String items) {
        // daysLive and frequency come from the series-details attributes, and the feed link comes
        // from the atom:link href.
        return "<rss><channel><title>Show</title><link>http://localhost/show</link>"
                + "<description>About</description><image><url>http://localhost/i.jpg</url></image>"
                + "<atom:link href=\"http://localhost/show.rss\"/>"
                + "<ppg:seriesDetails daysLive=\"30\" frequency=\"weekly\"/>" + items + "</channel></rss>";
    }

    private static PodcastFeed parse(String xml) throws Exception {
        return new PodcastXmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsChannelSeriesDetailsAndEpisodes() throws Exception {
        PodcastFeed podcast = parse(feed(ITEM));
        assertEquals("Show", podcast.getTitle());
        assertEquals("http://localhost/i.jpg", podcast.getImageUrl());
        assertEquals("http://localhost/show.rss", podcast.getRssFeedLink());
        assertEquals(30, podcast.getDaysLive());
        assertEquals("weekly", podcast.getFrequency());
        assertEquals(1, podcast.getEpisodes().size());
        PodcastEpisode episode = podcast.getEpisodes().get(0);
        assertEquals("Ep 1", episode.getTitle());
        assertEquals("http://localhost/ep1.mp3", episode.getLink());
        assertEquals(2048, episode.getContent().getFileSize());
        assertEquals(90, episode.getContent().getDuration());
        // Sunday 17 July 2011 at 20:10:19 +0000 is 1310933419000 ms since the epoch.
        assertEquals(1310933419000L, episode.getPubDate().getTime());
    }

    @Test(expected = ParseException.class)
    public void anItemWithoutPublicationDateFailsTheFeed() throws Exception {
        // An item with no pubDate makes parse throw ParseException, so no feed is returned at all.
        parse(feed("<item><title>Ep 2</title></item>"));
    }
}
