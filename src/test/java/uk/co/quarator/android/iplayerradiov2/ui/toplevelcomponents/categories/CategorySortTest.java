package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.categories;

import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowListPopupWindow;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.BrowseHost;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;

/**
 * A category's sort: the order picked on one page of the category is kept for the category, so
 * its other pages (the sub-categories) are sorted the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppHost.SCREEN)
public class CategorySortTest {

    @Test
    public void anOrderPickedOnOnePageSortsTheCategorysOtherPages() throws Exception {
        BrowseHost.serve("../categories.json", "categories.json");
        BrowseHost.serve("category-popular.json", "popular.json");
        BrowseHost.serve("category-az.json", "popular.json");
        MainActivity activity = BrowseHost.start();
        BrowseHost.navigator(activity).openPage("music", "Music");
        AppHost.idleUntil(() -> AppHost.requested("/radio/feeds/category-popular.json?limit=10&category=rock"));
        AppHost.settle(500);
        AppHost.screenshot(activity, "category");

        Spinner sort = (Spinner) AppHost.find(activity, CategoryListFragment.class).getView().findViewById(R.id.sort_spinner);
        // A reload of the page hides its list for a moment, which closes the popup: tap again.
        AppHost.idleUntil(() -> {
            ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
            if (popup == null || !popup.isShowing()) {
                if (sort.isShown()) {
                    sort.performClick();
                }
                return false;
            }
            return popup.getListView().getChildCount() > 0;
        });
        ListView options = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        View az = AppHost.withText(options, activity.getString(R.string.az));
        options.performItemClick(az, options.getPositionForView(az), options.getItemIdAtPosition(options.getPositionForView(az)));

        // A-Z on the Music page, and on the Rock page beside it.
        AppHost.idleUntil(() -> AppHost.requested("/radio/feeds/category-az.json?page=1&genre=music&"));
        AppHost.idleUntil(() -> AppHost.requested("/radio/feeds/category-az.json?page=1&genre=music_rock"));
        AppHost.settle(1000);
        AppHost.screenshot(activity, "category-sorted");
    }
}
