/*
 * Turns an RSS podcast feed read from a stream into a PodcastSeries with its list of
 * PodcastEpisode objects, walking the XML recursively with an XmlPullParser. parse moves to the
 * root tag and hands it to readFeed, which descends into channel. readChannel gathers the series
 * fields, one episode per item through readItem and the ppg:seriesDetails attributes, and then
 * buildSeries assembles them. Each read method starts on its own START_TAG and returns on the
 * matching END_TAG, which is what lets the enclosing loops continue. Elements it does not
 * recognise are passed over with skipElement.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.podcasts;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.quarator.android.iplayerradiov2.util.TimeFormatter;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastSeries;

public final class PodcastFeedParser {

	// ---===| Constants |===----------------------------------------------------------------------

	// We don't use namespaces
	private static final String namespace = null;

	/**
	 * SimpleDateFormat is not thread-safe, and this single static instance is shared by all
	 * parsers, so every parse holds its lock; English locale so day and month names parse on any
	 * device locale.
	 */
	private static final SimpleDateFormat pubDateFormat;

	static {
		pubDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
	}

	
	// ---===| Public methods |===-----------------------------------------------------------------
	
	public PodcastSeries parse(InputStream in) throws IOException, XmlPullParserException {
		// The stream is closed in finally, both on success and on any exception, so callers cannot
		// read from it afterwards.
		try {
			XmlPullParser parser = Xml.newPullParser();
			// With namespace processing off, prefixed names such as ppg:seriesDetails and
			// media:content arrive as the literal qualified name, which is what the string
			// comparisons below match against.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser work out the encoding from the stream itself.
			parser.setInput(in, null);
			// Skips leading whitespace and stops on the first start tag, which readFeed then
			// requires to be rss.
			parser.nextTag();

			return readFeed(parser);
		} finally {
			in.close();
		}
	}

	// ---===| Private methods |===-----------------------------------------------------------------

	private PodcastSeries readFeed(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "rss");

		PodcastSeries podcast = null;
		// The loop stops at the first END_TAG at this level, which is the end of rss, because
		// readChannel or skipElement fully consumes every child.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			if (parser.getName().equals("channel")) {
				podcast = readChannel(parser);
				continue;
			} else {
				skipElement(parser);
			}
		}
		// Null if the feed has no channel; if it has several channels, only the last one is kept.
		return podcast;
	}

	private PodcastSeries readChannel(XmlPullParser parser) throws IOException, XmlPullParserException {
		// Any element that is absent leaves its value null, and a repeated element overwrites the
		// earlier value, except item, which appends.
		List<PodcastEpisode> episodes = new ArrayList<PodcastEpisode>();
		String title = null;
		String link = null;
		String description = null;
		String imageUrl = null;
		String pubDate = null;
		SeriesDetails seriesDetails = null;

		parser.require(XmlPullParser.START_TAG, namespace, "channel");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("title")) {
				title = readTitle(parser);
			} else if (name.equals("link")) {
				link = readLink(parser);
			} else if (name.equals("description")) {
				description = readDescription(parser);
			} else if (name.equals("image")) {
				imageUrl = readImageUrl(parser);
			} else if (name.equals("pubDate")) {
				pubDate = readPubDate(parser);
			} else if (name.equals("item")) {
				// Episodes keep their document order. An item missing its title, description or
				// pubDate makes buildEpisode throw IllegalArgumentException, which ends the whole
				// parse rather than skipping that item.
				episodes.add(readItem(parser));
			} else if (name.equals("ppg:seriesDetails")) {
				seriesDetails = readSeriesDetails(parser);
			} else {
				skipElement(parser);
			}
		}

		return buildSeries(title, link, description, imageUrl, pubDate, episodes, seriesDetails);
	}

	private PodcastSeries buildSeries(String title, String link, String description, String imageUrl, String dateString, List<PodcastEpisode> episodes, SeriesDetails details) {
		PodcastSeries seriesDetails = new PodcastSeries();
		seriesDetails.setTitle(title);
		seriesDetails.setLink(link);
		seriesDetails.setDescription(description);
		seriesDetails.setImageUrl(imageUrl);
		try {
			// A missing channel pubDate gives a null string here; it, like bad text, leaves the
			// series without a date.
			if (dateString != null) {
				synchronized (pubDateFormat) {
					Date pubDate = pubDateFormat.parse(dateString);
					seriesDetails.setPubDate(pubDate);
				}
			}
		} catch(ParseException e) {
			// ignore it
		}
		seriesDetails.setEpisodes(episodes);
		
		// Without a ppg:seriesDetails element, the series frequency and daysLive are never set and
		// keep whatever PodcastSeries starts with.
		if (details != null) {
			seriesDetails.setFrequency(details.frequency);
			seriesDetails.setDaysLive(details.daysLive);
		}
		
		return seriesDetails;
	}

	// <ppg:seriesDetails daysLive="..." frequency="..."/>
	private SeriesDetails readSeriesDetails(XmlPullParser parser) throws IOException, XmlPullParserException {
		SeriesDetails seriesDetails = new SeriesDetails();

		parser.require(XmlPullParser.START_TAG, namespace, "ppg:seriesDetails");
		String tagName = parser.getName();
		if (tagName.equals("ppg:seriesDetails")) {
			String daysString = parser.getAttributeValue(null, "daysLive");
			int daysInt;
			try {
				// parseInt also throws NumberFormatException for a missing (null) attribute, so an
				// absent or non-numeric daysLive becomes -1: "abc" gives -1, while "30" gives 30.
				daysInt = Integer.parseInt(daysString);
			} catch (NumberFormatException e) {
				daysInt = -1;
			}
			seriesDetails.daysLive = daysInt;
			seriesDetails.frequency = parser.getAttributeValue(null, "frequency");
			// nextTag moves on to the end tag, so this element must be empty or hold only
			// whitespace; a child element would fail the require below.
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, namespace, "ppg:seriesDetails");
		return seriesDetails;
	}

	// <ppg:enclosureSecure url="..."/>
	private String readEnclosureUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "ppg:enclosureSecure");
		// Null when the url attribute is absent.
		String enclosureUrl = parser.getAttributeValue(namespace, "url");
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, namespace, "ppg:enclosureSecure");
		return enclosureUrl;
	}

	private String readPubDate(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "pubDate");
		String pubDate = readText(parser);
		parser.require(XmlPullParser.END_TAG, namespace, "pubDate");
		return pubDate;
	}

	private String readImageUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "image");

		String imageUrl = null;
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("url")) {
				imageUrl = readUrl(parser);
			} else {
				skipElement(parser);
			}
		}

		return imageUrl;
	}

	private String readUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "url");
		String title = readText(parser);
		parser.require(XmlPullParser.END_TAG, namespace, "url");
		return title;
	}

	private String readDescription(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "description");
		String desc = readText(parser);
		parser.require(XmlPullParser.END_TAG, namespace, "description");
		return desc;
	}

	private String readTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "title");
		String title = readText(parser);
		parser.require(XmlPullParser.END_TAG, namespace, "title");
		return title;
	}

	private String readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "link");
		String link = readText(parser);
		parser.require(XmlPullParser.END_TAG, namespace, "link");
		return link;
	}

	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		// For an empty element such as <title/>, the next event is the END_TAG, so "" is returned
		// and the parser already sits where the caller's require expects it. With text, nextTag
		// steps past the text to that END_TAG.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	private PodcastEpisode readItem(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "item");
		String title = null;
		String description = null;
		String pubDate = null;
		MediaContent mediaContent = null;
		String fileLink = null;

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("title")) {
				title = readTitle(parser);
			} else if (name.equals("description")) {
				description = readDescription(parser);
			} else if (name.equals("pubDate")) {
				pubDate = readPubDate(parser);
			} else if (name.equals("ppg:enclosureSecure")) {
				fileLink = readEnclosureUrl(parser);
			} else if (name.equals("media:content")) {
				mediaContent = readMediaContent(parser);
			} else {
				skipElement(parser);
			}

		}
		
		return buildEpisode(title, description, pubDate, mediaContent, fileLink);
	}

	private PodcastEpisode buildEpisode(String title, String description, String pubDate, MediaContent mediaContent, String fileLink) {
		// Validation runs before anything is built, so an item with a required field missing never
		// produces a partly filled episode.
		requireFields(title, description, pubDate);

		PodcastEpisode item = new PodcastEpisode();
		item.setEpisodeTitle(title);
		item.setDescription(description);
		try {
			// Unlike the channel date, pubDate cannot be null here because of requireFields; an
			// unparseable value such as "yesterday" simply leaves the episode without a date.
			synchronized (pubDateFormat) {
				Date pubDateDate = pubDateFormat.parse(pubDate);
				item.setPubDate(pubDateDate);
			}
		} catch (ParseException e) {
			/* Ignore it, it doesn't really matter */
		}
		// fileLink comes from ppg:enclosureSecure but is copied only when media:content was also
		// present, so an item with only an enclosure gets no file link, size or duration.
		if (mediaContent != null) {
			item.setFileSize(mediaContent.fileSize);
			item.setFileLink(fileLink);
			// The duration attribute is treated as seconds and converted to milliseconds through
			// TimeFormatter.
			item.setDurationInMillis(TimeFormatter.secondsToMillis(mediaContent.duration));
		}
		return item;
	}

	private static void requireFields(String title, String description, String pubDate) {
		if (title == null) {
			throw new IllegalArgumentException("Podcast title is required!");
		}
		if (description == null) {
			throw new IllegalArgumentException("Podcast description is required!");
		}
		if (pubDate == null) {
			throw new IllegalArgumentException("Podcast published date is required!");
		}
	}

	private MediaContent readMediaContent(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, namespace, "media:content");
		
		String fileUrl = null;
		long fileSize = 0;
		long duration = 0;
		
		String tagName = parser.getName();
		if (tagName.equals("media:content")) {
			fileUrl = parser.getAttributeValue(namespace, "url");
			String fileSizeString = parser.getAttributeValue(namespace, "fileSize");
			// A missing or non-numeric fileSize or duration makes parseLong throw
			// NumberFormatException, which is unchecked and carries on out of parse.
			fileSize = Long.parseLong(fileSizeString);
			String durationString = parser.getAttributeValue(namespace, "duration");
			duration = Long.parseLong(durationString);
			parser.nextTag();
		}
		
		parser.require(XmlPullParser.END_TAG, namespace, "media:content");
		return new MediaContent(fileUrl, fileSize, duration);
	}

	private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// depth counts the elements still open from the current start tag. For <a><b/></a>: a
		// gives 1, b's start gives 2, b's end gives 1 and a's end gives 0. That leaves the parser
		// on a's END_TAG, as the caller's loop expects.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}
	
	// ---===| Nested types |===-------------------------------------------------------------------

	private class MediaContent {
		private String url;
		private long fileSize;
		private long duration;

		public MediaContent(String fileUrl, long fileSize, long duration) {
			this.url = fileUrl;
			this.fileSize = fileSize;
			this.duration = duration;
		}
	}
	
	private class SeriesDetails {
		String frequency;
		/**
		 * Set to -1 when the feed's daysLive attribute is absent or not an integer.
		 */
		int daysLive;
	}
}
