/*
 * Parses an HLS manifest into absolute segment URLs, variant and media playlist entries, and
 * per-type lists of DRM header bytes. The constructor derives a base path from the manifest URL,
 * and parse then feeds each UTF-8 line to parseLine. Tag lines set two pending flags and the
 * pending bandwidth and resolution, which decide whether the next URI line becomes a segment or a
 * variant playlist. Tag handlers read their key=value lists through parseAttributes. Results
 * collect in the public lists and map, so calling parse again appends to them.
 */
package com.cytavex.hss;

import android.net.Uri;
import android.text.TextUtils;

import com.cytavex.tools.security.utils.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

public class HLSParser
{
	public ArrayList<HSSDownloadSegment> segments;
	public ArrayList<HSSDownloadPlaylist> playlists;
	/**
	 * Set by #EXTINF and cleared by the next URI line; while it is set, that line becomes a
	 * segment.
	 */
	private boolean hasPendingSegment;
	
	private boolean hasPendingVariant;
	/**
	 * Values from the latest #EXT-X-STREAM-INF, held until its URI line; zero when absent or not
	 * parseable.
	 */
	private long pendingBandwidth;
	private int pendingWidth;
	private int pendingHeight;
	
	// DRM headers keyed by DRM type
	public HashMap<Integer, ArrayList<byte[]>> drm_headers;
	
	/**
	 * Manifest path up to and including the last '/', prepended to relative segment and key URIs.
	 */
	private String basePath;
	private Uri manifestUri;
	
	public HLSParser(String url)
	{
		hasPendingSegment = false;
		hasPendingVariant = false;
		pendingBandwidth = 0;
		pendingWidth = 0;
		pendingHeight = 0;
		basePath = null;
		manifestUri = null;
		
		playlists = new ArrayList<HSSDownloadPlaylist>();
		segments = new ArrayList<HSSDownloadSegment>();
		drm_headers = new HashMap<Integer, ArrayList<byte[]>>();
		
		this.manifestUri = Uri.parse(url);
		basePath = manifestUri.getPath();
		if (basePath.indexOf(".m3u8") < 0)
			throw new IllegalArgumentException("Manifest must have a .m3u8 in URL");
		
		basePath = basePath.substring(0, basePath.lastIndexOf('/') + 1);
	}
	
	/**
	 * Returns false when reading or handling any line throws, for example on a failed decode;
	 * entries added by earlier lines stay in the lists.
	 */
	public boolean parse(byte[] content)
	{
		BufferedReader br = null;
		Reader r = null;
		InputStream is = null;
		
		try
		{
			is = new ByteArrayInputStream(content);
			r = new InputStreamReader(is, "UTF-8");
			br = new BufferedReader(r);
			
			String line;
			while ((line = br.readLine()) != null)
			{
				parseLine(line);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			// Each close has its own try, so a failure closing one reader does not skip closing
			// the others.
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (Throwable t)
				{}
			}
			if (r != null)
			{
				try
				{
					r.close();
				}
				catch (Throwable t)
				{}
			}
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Throwable t)
				{}
			}
		}
		
		return true;
	}
	
	private void parseLine(String line) throws IOException
	{
		// Blank lines leave the pending flags untouched, so a blank line between #EXTINF and its
		// URI does not break the pairing.
		if (TextUtils.isEmpty(line))
			return;
		
		// Every line that does not start with "#EXT" is handled as a URI line below.
		if (line.startsWith("#EXT"))
		{
			if (line.startsWith("#EXT-X-DXDRMINFO:"))
			{
				// get the header
				HashMap<String, String> attributes = new HashMap<String, String>();
				
				if (parseAttributes(line, attributes))
				{
					if (attributes.get("HEADER") != null)
					{
						// Headers from this tag go into the same key 2 list that the matching
						// KEYFORMAT branch below also fills.
						byte[] headerData = Base64.decode(attributes.get("HEADER"));
						
						ArrayList<byte[]> drm_header = null;
						drm_header = drm_headers.get(2);
						if (drm_header == null)
						{
							drm_header = new ArrayList<byte[]>();
							drm_headers.put(2, drm_header);
						}
						
						drm_header.add(headerData);
					}
				}
			}
			else if (line.startsWith("#EXT-X-KEY:"))
			{
				// get the DRM data
				HashMap<String, String> attributes = new HashMap<String, String>();
				
				if (parseAttributes(line, attributes))
				{
					String keyformat = attributes.get("KEYFORMAT");
					// The KEYFORMAT is compared after uppercasing; any other KEY tag that has a
					// URI is stored under key 3 instead.
					if (keyformat != null && keyformat.toUpperCase().contains("99D4007A-0283-4A8A-95F0-0578006354F0"))
					{
						// the key URI carries a base64 DRM-INFO whose UTF-16 text embeds a base64 protection header
						
						String key_uri = attributes.get("URI");
						int index = key_uri.indexOf("DRM-INFO=");
						if (index >= 0)
						{
							// Everything after "DRM-INFO=" up to the end of the URI is decoded as
							// base64 and read as UTF-16 text.
							String drm_info_b64 = key_uri.substring(index + "DRM-INFO=".length());
							byte[] drm_header_data = Base64.decode(drm_info_b64);
							String drm_header_json = new String(drm_header_data, "UTF-16");
							
							String tag_start = "<Protection><ProtectionHeader SystemID=\"9a04f079-9840-4286-ab92-e65be0885f95\">";
							String tag_stop = "</ProtectionHeader>";
							
							index = drm_header_json.indexOf(tag_start);
							int index_head = index + tag_start.length();
							int index_tail = drm_header_json.indexOf(tag_stop);
							if (index >= 0 && index_tail >= 0)
							{
								// The base64 text between the start and stop tags is decoded and
								// appended to the key 2 list.
								drm_header_data = Base64.decode(drm_header_json.substring(index_head, index_tail).getBytes("UTF-8"));
								
								ArrayList<byte[]> drm_header = null;
								drm_header = drm_headers.get(2);
								if (drm_header == null)
								{
									drm_header = new ArrayList<byte[]>();
									drm_headers.put(2, drm_header);
								}
								
								drm_header.add(drm_header_data);
							}
						}
					}
					else if (attributes.get("URI") != null)
					{
						ArrayList<byte[]> drm_header = null;
						drm_header = drm_headers.get(3);
						
						if (drm_header == null)
						{
							drm_header = new ArrayList<byte[]>();
							drm_headers.put(3, drm_header);
						}
						
						String key_uri = attributes.get("URI");
						// Only the path is prepended here, with no scheme or host: "key.bin" under
						// basePath "/a/b/" becomes "/a/b/key.bin".
						if (!key_uri.startsWith("http"))
							key_uri = basePath + key_uri;
						
						drm_header.add(key_uri.getBytes());
					}
				}
			}
			else if (line.startsWith("#EXTINF:"))
			{
				hasPendingSegment = true;
			}
			else if (line.startsWith("#EXT-X-STREAM-INF:"))
			{
				hasPendingVariant = true;
				// Reset so that a variant without these attributes does not inherit the previous
				// variant's values.
				pendingBandwidth = 0;
				pendingWidth = 0;
				pendingHeight = 0;
				
				HashMap<String, String> attributes = new HashMap<String, String>();
				if (parseAttributes(line, attributes))
				{
					String tmp = attributes.get("BANDWIDTH");
					if (tmp != null)
					{
						try
						{
							pendingBandwidth = Long.parseLong(tmp);
						}
						catch (NumberFormatException nfe)
						{
							pendingBandwidth = 0;
						}
					}
					
					tmp = attributes.get("RESOLUTION");
					if (tmp != null)
					{
						// "1280x720" gives width 1280 and height 720; if the second part is
						// missing, width is kept and height stays 0.
						String dim[] = tmp.split("x");
						try
						{
							pendingWidth = Integer.parseInt(dim[0]);
							pendingHeight = Integer.parseInt(dim[1]);
						}
						catch (Exception e)
						{
							// ignoring
						}
					}
				}
			}
			else if (line.startsWith("#EXT-X-MEDIA:"))
			{
				HashMap<String, String> attributes = new HashMap<String, String>();
				if (parseAttributes(line, attributes))
				{
					String uri = attributes.get("URI");
					
					if (uri != null)
					{
						// build new absolute uri
						if (!uri.startsWith("http"))
							uri = manifestUri.getScheme() + "://" + manifestUri.getHost() + (manifestUri.getPort() != -1 ? ":" + manifestUri.getPort() : "") + basePath + uri;
						
						HSSDownloadPlaylist playlist = new HSSDownloadPlaylist();
						playlist.download = true;
						// Media entries use index -1, while variants use their position in
						// playlists, which counts earlier media entries too.
						playlist.index = -1;
						playlist.type = attributes.get("TYPE");
						playlist.url = uri;
						
						playlists.add(playlist);
					}
				}
			}
		}
		else
		{
			if (hasPendingSegment)
			{
				String uri = line;
				
				// build new absolute uri
				if (!uri.startsWith("http"))
					uri = basePath + uri;
				
				// The segment index is its 0-based position in order of appearance.
				HSSDownloadSegment newSegment = new HSSDownloadSegment(uri, segments.size());
				newSegment.originalUri = line;
				
				segments.add(newSegment);
			}
			else if (hasPendingVariant)
			{
				String uri = line;
				
				// build new absolute uri
				if (!uri.startsWith("http"))
					uri = manifestUri.getScheme() + "://" + manifestUri.getHost() + (manifestUri.getPort() != -1 ? ":" + manifestUri.getPort() : "") + basePath + uri;
				
				HSSDownloadPlaylist playlist = new HSSDownloadPlaylist();
				playlist.index = playlists.size();
				playlist.url = uri;
				playlist.type = "variant";
				playlist.bitrate = pendingBandwidth;
				playlist.width = pendingWidth;
				playlist.height = pendingHeight;
				
				playlists.add(playlist);
			}
			
			// Both flags clear after any URI line, so each tag applies to the next URI line only;
			// a segment takes precedence when both are set.
			hasPendingSegment = false;
			hasPendingVariant = false;
		}
	}
	
	private boolean parseAttributes(String line, HashMap<String, String> attributes)
	{
		// A line with no ':' makes indexOf return -1, so tmp is 0 and the method returns false.
		int tmp = line.indexOf(":") + 1;
		if (tmp <= 0)
			return false;
		
		line = line.substring(tmp).trim();
		
		String[] parts = line.split(",");
		for (String part : parts)
		{
			int index = part.indexOf("=");
			// Parts without '=' or starting with '=' are skipped, and a repeated key overwrites
			// the earlier value.
			if (index > 0)
			{
				String value = part.substring(index + 1);
				
				if (value.startsWith("\""))
				{
					// Quoted values lose their first and last characters and are URL-decoded, so
					// "+" becomes a space; unquoted values are stored as they are.
					value = URLDecoder.decode(value.substring(1, value.length()-1));
				}
				
				attributes.put(part.substring(0, index), value);
			}
		}
		
		return true;
	}
}
