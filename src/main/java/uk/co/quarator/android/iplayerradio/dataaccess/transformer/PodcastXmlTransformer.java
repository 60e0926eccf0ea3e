/*
 * Parses podcast XML bytes from the upstream provider into a PodcastFeed. getCachable reads the
 * upstream payload's bytes, parses them with a new PodcastXmlParser, and returns a Cachable cloned
 * from the upstream one with the feed as payload. An XmlPullParserException or ParseException
 * marks the response invalid upstream and is rethrown as TransformException.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.transformer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParserException;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.TransformException;
import uk.co.quarator.android.iplayerradio.model.podcasts.PodcastFeed;
import uk.co.quarator.android.iplayerradio.model.podcasts.PodcastXmlParser;

public class PodcastXmlTransformer implements CachableProvider<PodcastFeed> {

	private CachableProvider<ByteProvider> mProvider;

	public PodcastXmlTransformer(CachableProvider<ByteProvider> provider) {
		mProvider = provider; 
	}
	
	@Override
	public Cachable<PodcastFeed> getCachable(Request request) throws ModelProviderException {
		Cachable<PodcastFeed> ret = null;
		Cachable<ByteProvider> cachable = mProvider.getCachable(request);
		if (cachable != null) {
			ByteProvider byteProvider = cachable.mObject;
			// A new parser for each call, so no parser state is shared between requests.
			PodcastXmlParser parser = new PodcastXmlParser();
			PodcastFeed feed;
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(byteProvider.getBytes());
				feed = parser.parse(bais);
				ret = Cachable.<ByteProvider, PodcastFeed>clone(cachable, feed);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// Goes through this class's responseInvalid, which forwards to the wrapped
				// provider.
				responseInvalid(request);
				throw new TransformException("Error parsing podcast XML", e);
			} catch (ParseException e) {
				e.printStackTrace();
				responseInvalid(request);
				throw new TransformException("Error parsing podcast XML", e);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when upstream returned nothing or an IOException occurred.
		return ret;
	}

	@Override
	public void responseInvalid(Request request) {
		mProvider.responseInvalid(request);
	}

}
