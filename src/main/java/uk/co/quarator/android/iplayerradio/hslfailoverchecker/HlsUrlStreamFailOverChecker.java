package uk.co.quarator.android.iplayerradio.hslfailoverchecker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import uk.co.quarator.android.iplayerradio.m3u8.M3u8;
import uk.co.quarator.android.iplayerradio.m3u8.M3u8Parser;
import uk.co.quarator.android.iplayerradio.m3u8.M3u8Parser.M3u8ParserException;

/**
 * Attempts to find a valid stream url
 * 
 * 1. Pulls and parses supplied master Url
 * 2. Checks the URLs included in the master Url for a HTTP 200 OK response
 * 3. Returns the first valid Url found, or the master Url if none found
 */
public class HlsUrlStreamFailOverChecker {
	
	private String mMasterUrl;
	private String mUserAgent = null;
	
	public HlsUrlStreamFailOverChecker(String masterUrl) {
		mMasterUrl = masterUrl;
	}
	
	public void setUserAgent(String userAgent) {
		mUserAgent = userAgent;
	}
	
	/**
	 * Throws IllegalArgumentException for a malformed master URL. If the master body is not an
	 * M3U8, if it is a single-stream playlist, or if no listed URL answers 200 OK, the master URL
	 * itself is returned.
	 */
	public String getFirstValidUrl() throws ConnectionException, ServerException {
		
		List<String>urls = null;
		String resultUrl = null;
		M3u8 m3u8 = null;
		
		URL url = null;
		
		try {
			url = new URL(mMasterUrl);
		} catch (MalformedURLException e1) {
			throw new IllegalArgumentException("Master Url String supplied is invalid", e1);
		}
		
		// Parse the M3U8
		try {
			m3u8 = getM3U8(url);
		} catch (M3u8ParserException e) {
			// Not a M3U8, so use the master url directly
			resultUrl = mMasterUrl;
		}
		
		if(m3u8 != null) {
			
			// Handle a single stream m3u (assume is valid)
			if(! m3u8.isMaster()) {
				resultUrl = mMasterUrl;
			} else {
				// Only master playlists are probed; a non-master leaves urls null so the loop
				// below is skipped.
				urls = m3u8.getUrls();
			}
			

			// Test each of the URLs returned in the M3U8 to see if we can access them
			if(urls != null && urls.size() > 0) {
				
				// URLs are tried in playlist order and the first one answering 200 stops the
				// search, so earlier entries win.
				for (String urlStr : urls) {
					
					try {
						urlStr = getAbsoluteUrl(mMasterUrl, urlStr);

						if( checkUrlResponse(urlStr) ) {
							resultUrl = urlStr;
							break;
						}
					}  catch (URISyntaxException e) {
					}

				}
				
			}
			// If the resultUrl string hasn't been set to a valid url from the urls parsed from the m3u8, set it to be the main url 
			if(resultUrl == null) {
				resultUrl = mMasterUrl;
			}
		}

		return resultUrl;
	}
	
	/**
	 * Connection failures surface as ConnectionException and read failures as ServerException; the
	 * stream and the connection are released on every path.
	 */
	private M3u8 getM3U8(URL url) throws ConnectionException, ServerException, M3u8ParserException {
		HttpURLConnection c = null;
		InputStream is = null;
		try {
			try {
				c = getConnection(url);
				c.connect();
			} catch (IOException e) {
	            throw new ConnectionException(e);
			}
			try {
				is = c.getInputStream();
				if (is == null) {
					throw new ServerException();
				}
				return M3u8Parser.parseInputStream(is);
			} catch (IOException e) {
	            throw new ServerException(e);
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (c != null) {
				c.disconnect();
			}
		}
	}
	
	/**
	 * Protected so a subclass can supply its own connection. The User-Agent header is only added
	 * when one has been set.
	 */
	protected HttpURLConnection getConnection(URL url) 
			throws IOException {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        if (mUserAgent != null) {
            c.addRequestProperty("User-Agent", mUserAgent);
        }
        return c;
	}
	
	/**
	 * Absolute URLs come back unchanged. If the resolved URI cannot become a URL, the unresolved
	 * string is returned.
	 */
	private String getAbsoluteUrl(final String source, final String url)
            throws URISyntaxException {
        String ret = url;
        URI uri = new URI(url);
        URI srcUri = new URI(source);
        if (!uri.isAbsolute()) {
            try {
                ret = srcUri.resolve(url).toURL().toExternalForm();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
	
	/**
	 * Any failure to build the URL or connect leaves the code at -1, so it counts as not OK;
	 * redirects or other 2xx codes also return false.
	 */
	private boolean checkUrlResponse(String urlStr) {
		
		HttpURLConnection c = null;
		int code = -1;
		
		try {
			URL url = new URL(urlStr);
			c = getConnection(url);
			c.connect();
			code = c.getResponseCode();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
		
		if (code == HttpURLConnection.HTTP_OK) {
			return true;
		} else {
			return false;
		}
		
	}
	

	
	public class HlsUrlStreamFailOverCheckerException extends Exception {
		public HlsUrlStreamFailOverCheckerException(Throwable e) {
			super(e);
		}
		public HlsUrlStreamFailOverCheckerException() {
			super();
		}
		private static final long serialVersionUID = -567778646742040920L;
	}
	
	
	public class ConnectionException extends HlsUrlStreamFailOverCheckerException {

		private static final long serialVersionUID = 5986543643786049506L;

		public ConnectionException(Throwable e) {
			super(e);
		}

		public ConnectionException() {
			super();
		}
		
	}
	
	public class ServerException extends HlsUrlStreamFailOverCheckerException {

		private static final long serialVersionUID = 5986543643786049506L;

		public ServerException(Throwable e) {
			super(e);
		}

		public ServerException() {
			super();
		}
		
	}
}
