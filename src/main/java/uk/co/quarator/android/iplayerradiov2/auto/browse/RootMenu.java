/*
 * Builds the fixed top-level menu of four browsable entries, downloads, listen later, following
 * and stations, each with a localized title and description and an icon referenced by resource
 * URI. The list is handed to the listener synchronously, in that order.
 */
package uk.co.quarator.android.iplayerradiov2.auto.browse;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.auto.BrowserListener;
import uk.co.quarator.android.iplayerradiov2.auto.MediaItemProvider;

public class RootMenu {

    /**
     * The listener receives the items before this method returns; nothing is loaded from the
     * network.
     */
    public void loadItems(final Resources resources, String parentId, final BrowserListener listener) {
        final List<MediaItemProvider> items = new ArrayList<MediaItemProvider>();
        items.add(new NavigationItem(
                MediaId.DOWNLOADS,
                resources.getString(R.string.incar_menu_title_downloads),
                resources.getString(R.string.incar_menu_description_downloads),
                toIconUri(resources, R.drawable.ic_incar_nav_downloads)));
        items.add(new NavigationItem(
                MediaId.LISTEN_LATER,
                resources.getString(R.string.incar_menu_title_listen_later),
                resources.getString(R.string.incar_menu_description_listen_later),
                toIconUri(resources, R.drawable.ic_incar_nav_listenlater)));
        items.add(new NavigationItem(
                MediaId.FOLLOWING,
                resources.getString(R.string.incar_menu_title_following),
                resources.getString(R.string.incar_menu_description_following),
                toIconUri(resources, R.drawable.ic_incar_nav_following)));
        items.add(new NavigationItem(
                MediaId.STATIONS,
                resources.getString(R.string.incar_menu_title_stations),
                resources.getString(R.string.incar_menu_description_stations),
                toIconUri(resources, R.drawable.ic_incar_nav_stations)));

        listener.onItemsLoaded(items);
    }

    private static Uri toIconUri(Resources resources, int id) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                resources.getResourcePackageName(id) + '/' +
                resources.getResourceTypeName(id) + '/' +
                resources.getResourceEntryName(id));
    }
}
