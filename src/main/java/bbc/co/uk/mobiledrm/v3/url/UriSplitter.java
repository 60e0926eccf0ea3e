/*
 * Pulls a subtitlesUrl query parameter out of a URI and returns the remaining media URI and the
 * subtitles URI separately.
 */
package bbc.co.uk.mobiledrm.v3.url;

import java.net.URI;
import java.net.URISyntaxException;

public class UriSplitter {
    public static SplitUri split(URI uri) {
        URI mediaUrl = URI.create(uri.toString());
        URI subtitlesUrl = null;
        if (mediaUrl.getQuery() != null && mediaUrl.getQuery().contains("subtitlesUrl=")) {
            String queryString = mediaUrl.getQuery();
            int indexOfSubtitlesUrl = queryString.indexOf("subtitlesUrl=");
            // Everything after the marker, to the end of the query, is taken as the subtitles URL,
            // including any later parameters.
            String rawSubtitlesUrl = queryString.substring(indexOfSubtitlesUrl + ("subtitlesUrl=").length(), queryString.length());

            subtitlesUrl = URI.create(rawSubtitlesUrl);
            String newQuery = mediaUrl.getQuery().replace("subtitlesUrl=" + rawSubtitlesUrl, "");
            // For example, the query a=1&subtitlesUrl=s.vtt yields s.vtt and leaves a=1&, and the
            // trailing ampersand is then dropped to give a=1.
            if (newQuery.length() > 0 && newQuery.charAt(newQuery.length() - 1) == '&') {
                newQuery = newQuery.substring(0, newQuery.length() - 1);
            }
            if (newQuery.isEmpty()) {
                newQuery = null;
            }

            try {
                mediaUrl = new URI(mediaUrl.getScheme(), mediaUrl.getUserInfo(), mediaUrl.getHost(), mediaUrl.getPort(), mediaUrl.getPath(), newQuery, mediaUrl.getFragment());
            } catch (URISyntaxException e) {
                // On a syntax error the original media URI is kept, while the subtitles URI stays
                // set.
                e.printStackTrace();
            }
        }
        return new SplitUri(mediaUrl, subtitlesUrl);
    }
}
