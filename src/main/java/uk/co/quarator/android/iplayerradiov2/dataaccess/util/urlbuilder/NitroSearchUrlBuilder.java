/*
 * Builds paged search URLs filtered by media set, and can wrap the user's query in a configurable
 * search format before URL-encoding it. The format is stored through setSearchFormat. It applies
 * only to calls made after it is set, and then to every later call.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util.urlbuilder;

import java.net.URLEncoder;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.ConfigUrl;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DynamicParams;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.UrlPattern;

public class NitroSearchUrlBuilder extends UrlBuilder {
	
	private static final String QUERY_SEARCH_FORMAT_KEY = "query";
	private static final String MEDIA_SET = "mediaSet";
	private static final String QUERY = "query";
	private static final String PAGE = "page";
	private String mSearchFormat;

	public NitroSearchUrlBuilder(ConfigUrl configUrl) {
		super(configUrl);
	}

	public void setSearchFormat(String searchFormat) {
		mSearchFormat = searchFormat;
	}

	public String getSearchUrl(String apiKey, int page, String mediaSet, String query) {
		DynamicParams params = new DynamicParams();
		params.put(API_KEY, apiKey);
		params.put(PAGE, Integer.toString(page));
		params.put(MEDIA_SET, mediaSet);
		// A null query leaves the query parameter out. Otherwise, with a format set, the text
		// replaces the format's "query" key. Without a format, the raw text is encoded.
		if (query != null) {
			params.put(QUERY, URLEncoder.encode((mSearchFormat != null) ? new UrlPattern(mSearchFormat).replace(QUERY_SEARCH_FORMAT_KEY, query).build() : query));
		}
		return constructUrlWithParams(params);
	}
}
