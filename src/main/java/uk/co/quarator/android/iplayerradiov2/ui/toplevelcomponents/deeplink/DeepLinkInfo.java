/*
 * Turns an incoming intent's URI, action and extras into what should be opened: a deep-link id, a
 * station key or a search query. When a URI is present it also reads a referrer and a popup flag
 * from it. Only one of the two branches runs, so the search query is read only when there is no
 * URI. The has* methods tell callers which target was found.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.deeplink;

import android.app.SearchManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.ids.DeepLinkId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationKey;

public final class DeepLinkInfo {

    private String referrer;
    private String uriString;
    private boolean suppressPopups = false;
    private DeepLinkId deepLinkId;
    private StationKey stationKey;
    private String query;

    public DeepLinkInfo(Uri uri, String action, Bundle extras) {

        if (uri != null) {
            // "/programmes/<id>" links to a programme, a single other segment names a station
            List<String> pathSegments = uri.getPathSegments();
            int size = pathSegments.size();
            // For example, "/programmes/abc" gives deep-link id "abc" and "/radio1" gives a
            // station key. "/programmes" alone or "/a/b" sets neither.
            if (size > 0) {
                String key0 = pathSegments.get(0);
                if ("programmes".equals(key0)) {
                    if (size > 1) {
                        String key1 = pathSegments.get(1);
                        deepLinkId = new DeepLinkId(key1);
                    }
                } else if (size == 1) {
                    stationKey = new StationKey(key0);
                }
            }

            String bbcReferrer = uri.getQueryParameter("bbc_referrer");
            // A missing parameter becomes "UNKNOWN". When there is no URI at all, referrer stays
            // null.
            if (bbcReferrer == null) {
                bbcReferrer = "UNKNOWN";
            }
            referrer = bbcReferrer;

            String suppressPopupsString = uri.getQueryParameter("suppress_popups");
            if (suppressPopupsString != null) {
                // Only the exact value "true" sets the flag, and any other value clears it. An
                // absent parameter leaves it false.
                suppressPopups = suppressPopupsString.equals("true") ? true : false;
            }

            uriString = uri.toString();
        } else if (MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(action)) {
            query = extras.getString(SearchManager.QUERY);
        }
    }

    public boolean hasDeepLinkId() {
        return deepLinkId != null;
    }

    public DeepLinkId getDeepLinkId() {
        return deepLinkId;
    }

    public boolean hasStationKey() {
        return stationKey != null;
    }

    public StationKey getStationKey() {
        return stationKey;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getUriString() {
        return uriString;
    }

    public boolean isSuppressPopups() {
        return suppressPopups;
    }

    public boolean hasQuery() {
        return query != null;
    }

    public String getQuery() {
        return query;
    }
}
