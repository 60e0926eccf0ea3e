/*
 * A SAX handler that turns a streaming manifest into download playlists, one per QualityLevel,
 * each filled with segments derived from the stream's c entries. On StreamIndex start it resets
 * the url template, segment lists and clock, and each QualityLevel adds a playlist. Each c entry
 * adds segment start times and durations. On StreamIndex end it builds one segment per start time
 * for every playlist of that stream and appends those playlists to playlists. ProtectionHeader
 * text is Base64-decoded into drmHeader, and its SystemID is stored in systemId.
 */
package com.cytavex.hss;

import android.net.Uri;

import com.cytavex.tools.security.utils.Base64;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class SSMManifestHandler extends DefaultHandler {

	/**
	 * Cleared at every element start, so it only holds the text of the most recent element.
	 */
	private StringBuilder text = new StringBuilder();
	private long currentTime = 0;
	private String streamUrl = null;
	private String streamType = null;
	private String mediaUrlTemplate = null;
	private ArrayList<Long> segmentStartTimes = null;
	private ArrayList<Long> segmentDurations = null;
	private ArrayList<HSSDownloadPlaylist> streamPlaylists = null;
	private String basePath = null;
	private int streamIndex = 0;
	private int qualityIndex = 0;
	/**
	 * Ticks per second for durations; a StreamIndex without TimeScale keeps the value from the
	 * previous stream.
	 */
	private int timescale = 10000000;
	private int width = 0;
	private int height = 0;

	public byte[] drmHeader = null;
	public ArrayList<HSSDownloadPlaylist> playlists = new ArrayList<HSSDownloadPlaylist>();
	public String systemId;
	
	public SSMManifestHandler(String initialUrl) {
		Uri uri = Uri.parse(initialUrl);
		// Keeps the path up to and including its last slash; for example, /a/b.ism/Manifest gives
		// /a/b.ism/, which then prefixes every stream Url.
		basePath = uri.getPath();
		int baseIndex = basePath.lastIndexOf('/');
		if (baseIndex < 0) {
			throw new AssertionError("Manifest must have a .ism in URL");
		}
		basePath = basePath.substring(0, baseIndex + 1);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		text.delete(0, text.length());
		if (localName.equalsIgnoreCase("c")) {
			long r = 0;
			long t = 0;
			// r, t and d default to 0; even with r absent or 0, the loop still adds one segment
			// before decrementing r.
			if (attributes.getValue("r") != null) {
				r = Long.parseLong(attributes.getValue("r"));
			}
			if (attributes.getValue("t") != null) {
				t = Long.parseLong(attributes.getValue("t"));
			}
			long d = 0;
			if (attributes.getValue("d") != null) {
				d = Long.parseLong(attributes.getValue("d"));
			}
			while (true) {
				// A nonzero t resets the clock, and otherwise each segment starts where the
				// previous one ended; for example, t=100 d=20 r=3 gives starts 100, 120 and 140.
				if (t != 0) {
					currentTime = t;
				}
				segmentStartTimes.add(currentTime);
				segmentDurations.add(d);
				
				currentTime += d;
				
				r--;
				if (r <= 0) {
					break;
				}
				// we keep t to zero for next repetition
				t = 0;
			}
		} else 
		if (localName.equalsIgnoreCase("StreamIndex")) {
			streamUrl = null;
			streamType = null;

			// Spaces become %20 so that the template's start time placeholder matches the
			// {start%20time} text replaced later.
			streamUrl = attributes.getValue("Url").replace(" ", "%20");
			streamType = attributes.getValue("Type");
			qualityIndex = 0;
			String stimescale = attributes.getValue("TimeScale");
			if (stimescale != null) {
				try {
					timescale = Integer.parseInt(stimescale);
				} catch (Exception e) {
				}
			}
			// The template is basePath plus the stream Url and still holds the bitrate and start
			// time placeholders.
			mediaUrlTemplate = String.format("%s%s", basePath, streamUrl);
			streamPlaylists = new ArrayList<HSSDownloadPlaylist>();
			segmentStartTimes = new ArrayList<Long>();
			segmentDurations = new ArrayList<Long>();
			currentTime = 0;
		} else if (localName.equalsIgnoreCase("QualityLevel")) {
			String sbpsValue = attributes.getValue("Bitrate");
			String url = mediaUrlTemplate.replace("{bitrate}", sbpsValue);

			HSSDownloadPlaylist playlist = new HSSDownloadPlaylist();
			width = 0;
			height = 0;

			// Width and Height fall back to MaxWidth and MaxHeight; missing or unparsable values
			// leave 0.
			String swidth = attributes.getValue("Width");
			if (swidth == null) {
				swidth = attributes.getValue("MaxWidth");
			}
			String sheight = attributes.getValue("Height");
			if (sheight == null) {
				sheight = attributes.getValue("MaxHeight");
			}
			try {
				if (swidth != null) {
					width = Integer.parseInt(swidth);
				}
			} catch (Exception e) {
			}
			try {
				if (sheight != null) {
					height = Integer.parseInt(sheight);
				}
			} catch (Exception e) {
			}
			if (sbpsValue != null) {
				playlist.bitrate = Long.parseLong(sbpsValue);
			}
			playlist.url = url;
			playlist.originalUrl = streamUrl.replace("{bitrate}", sbpsValue);
			playlist.index = streamIndex;
			// qualityIndex counts within one stream, while index is the stream's position, which
			// advances at each StreamIndex end.
			playlist.qualityIndex = qualityIndex++;
			playlist.type = streamType;
			playlist.width = width;
			playlist.height = height;
			streamPlaylists.add(playlist);
		} else if (localName.equalsIgnoreCase("ProtectionHeader")) {
			systemId = attributes.getValue("SystemID");
		}
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// Every external entity resolves to an empty reader, so no entity content is loaded.
		return new InputSource(new StringReader(""));
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (localName.equalsIgnoreCase("StreamIndex")) {
			streamIndex++;
			// Every playlist of the stream gets the same segments, one per recorded start time,
			// differing only in its url.
			if (streamPlaylists != null && segmentStartTimes != null) {
				for (HSSDownloadPlaylist playlist : streamPlaylists) {
					playlist.timescale = timescale;
					int segmentIndex = 0;
					for (Long time : segmentStartTimes) {
						String newUrl = playlist.url.replace("{start%20time}",
								String.valueOf(time));
						HSSDownloadSegment segment = new HSSDownloadSegment(
								newUrl, segmentIndex++);
						segment.originalUri = playlist.originalUrl.replace("{start%20time}",
								String.valueOf(time));
						if (timescale > 0) {
							// Converts to milliseconds as ticks*1000/timescale using integer
							// division; for example, 20000000 ticks at 10000000 gives 2000.
							segment.duration = (segmentDurations.get(segmentIndex - 1) * 1000 / timescale);
						}
						playlist.addSegment(segment);
					}
				}
				playlists.addAll(streamPlaylists);
			}
		} else if (localName.equalsIgnoreCase("ProtectionHeader")) {
			String s = text.toString();
			try {
				// A decoding failure is printed, and drmHeader keeps its previous value.
				drmHeader = Base64.decode(s);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
