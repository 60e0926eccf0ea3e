/*
 * Walks an RSS document with a pull parser: readFeed finds the channel, readChannel collects the
 * channel fields and hands each item to readItem, and readText, readImageUrl and skip each consume
 * an element through to its end tag. Every loop therefore stops at the end tag of its own element.
 * Unknown elements are skipped whole, however deep they go. Missing numbers fall back to defaults,
 * but a missing or unreadable item date fails the parse.
 */
package uk.co.quarator.android.iplayerradio.model.podcasts;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads a podcast's RSS feed into a PodcastFeed: the channel's title, link, description, image,
 * publication date, own feed link (atom:link) and series details (ppg:seriesDetails daysLive and
 * frequency), and one PodcastEpisode per item, whose content is its media:content (url, fileSize,
 * duration in seconds). Namespaces are off, so prefixed names are matched as written.
 */
public class PodcastXmlParser {

	/**
	 * A null namespace matches any namespace in require and getAttributeValue.
	 */
	private static final String NAMESPACE = null;

	public PodcastFeed parse(InputStream in) throws XmlPullParserException, IOException, ParseException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces off, names such as "atom:link" are compared as the literal text of
			// the tag.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser work out the encoding from the document.
			parser.setInput(in, null);
			// Moves past the prolog and whitespace onto the root element's start tag.
			parser.nextTag();
			return readFeed(parser);
		} finally {
			// The stream is closed on success and on failure alike, so the caller must not reuse
			// it.
			in.close();
		}
	}

	private PodcastFeed readFeed(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
		// Throws XmlPullParserException if the root element is not rss.
		parser.require(XmlPullParser.START_TAG, NAMESPACE, "rss");
		// Stays null when there is no channel; if there are several, the last one wins.
		PodcastFeed feed = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("channel")) {
				feed = readChannel(parser);
			} else {
				skip(parser);
			}
		}
		return feed;
	}

	private PodcastFeed readChannel(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
		String title = null;
		String link = null;
		String description = null;
		String imageUrl = null;
		String pubDate = null;
		String rssFeedLink = null;
		// -1 marks daysLive as absent or unreadable.
		int daysLive = -1;
		String frequency = null;
		List<PodcastEpisode> episodes = new ArrayList<PodcastEpisode>();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("title")) {
				title = readText(parser);
			} else if (name.equals("link")) {
				link = readText(parser);
			} else if (name.equals("description")) {
				description = readText(parser);
			} else if (name.equals("pubDate")) {
				pubDate = readText(parser);
			} else if (name.equals("image")) {
				imageUrl = readImageUrl(parser);
			} else if (name.equals("atom:link")) {
				// The href is read while the parser is on the start tag, then skip consumes the
				// element.
				rssFeedLink = parser.getAttributeValue(NAMESPACE, "href");
				skip(parser);
			} else if (name.equals("ppg:seriesDetails")) {
				// A missing attribute comes through as null, which Integer.parseInt rejects, so it
				// falls back to -1.
				daysLive = parseInt(parser.getAttributeValue(NAMESPACE, "daysLive"), -1);
				frequency = parser.getAttributeValue(NAMESPACE, "frequency");
				skip(parser);
			} else if (name.equals("item")) {
				// One bad item fails the whole feed.
				episodes.add(readItem(parser));
			} else {
				skip(parser);
			}
		}
		return new PodcastFeed(title, link, description, imageUrl, pubDate, rssFeedLink, episodes, daysLive, frequency);
	}

	private String readImageUrl(XmlPullParser parser) throws XmlPullParserException, IOException {
		String url = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getName().equals("url")) {
				url = readText(parser);
			} else {
				skip(parser);
			}
		}
		return url;
	}

	/**
	 * An item whose pubDate is missing or can't be read fails the parse with ParseException.
	 */
	private PodcastEpisode readItem(XmlPullParser parser) throws XmlPullParserException, IOException, ParseException {
		String title = null;
		String description = null;
		String pubDate = null;
		PodcastEpisode.Content content = null;
		// Content stays null when the item has no media:content.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("title")) {
				title = readText(parser);
			} else if (name.equals("description")) {
				description = readText(parser);
			} else if (name.equals("pubDate")) {
				pubDate = readText(parser);
			} else if (name.equals("media:content")) {
				// A missing or non-numeric fileSize or duration becomes 0.
				content = new PodcastEpisode.Content(parser.getAttributeValue(NAMESPACE, "url"),
						parseLong(parser.getAttributeValue(NAMESPACE, "fileSize")),
						parseLong(parser.getAttributeValue(NAMESPACE, "duration")));
				skip(parser);
			} else {
				skip(parser);
			}
		}
		if (pubDate == null) {
			throw new ParseException("Podcast item has no pubDate", 0);
		}
		// Locale.ENGLISH makes any day and month names in the format match in English, whatever
		// the device locale is.
		Date date = new SimpleDateFormat(PodcastFeed.PUB_DATE_FORMAT, Locale.ENGLISH).parse(pubDate);
		return new PodcastEpisode(title, description, date, content);
	}

	private String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
		// An element with no text, such as <title/>, gives "".
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			// Moves on to the element's end tag, so the caller's loop goes on at the right depth.
			parser.nextTag();
		}
		return result;
	}

	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Must be called on a start tag; the depth counts open elements, so <a><b/></a> goes 1, 2,
		// 1, 0 and stops at a's end tag.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
				case XmlPullParser.END_DOCUMENT:
					// A truncated document fails here rather than looping for ever.
					throw new XmlPullParserException("Unexpected end of podcast feed");
			}
		}
	}

	private static int parseInt(String value, int fallback) {
		try {
			// A null value also throws NumberFormatException, so it gets the fallback as well.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static long parseLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			// Null and non-numeric values both become 0.
			return 0;
		}
	}
}
