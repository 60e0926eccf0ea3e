/*
 * Navigation drawer view contract. The drawer opens and closes, lists categories with one selected
 * id, and reports drawer, station-picker, search and per-section clicks through nested listener
 * interfaces. Presenters push state in, such as the current Section, feature switches and the
 * alarm icon variant, and register listeners that the view calls back.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

import uk.co.quarator.android.iplayerradiov2.modelServices.categories.Categories;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.CategorySelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.e.stationpicker.StationPickerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.FeatureSwitches;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Section;

public interface NavigationBarView {

    void showStationPicker();

    void setStationPickerListener(StationPickerListener stationPickerListener);

    /**
     * Opens the drawer, either with the animation or immediately, depending on the flag.
     */
    void openDrawer(boolean animated);

    /**
     * The alternate and default alarm icons are two variants of one icon, chosen by calling one
     * setter or the other.
     */
    void showAlternateAlarmIcon();

    /**
     * Closes the drawer, with the closing animation when animated is set; isExpanded reads the
     * state back.
     */
    void closeDrawer(boolean animated);

    void showDefaultAlarmIcon();

    boolean isExpanded();

    /**
     * Returns the picker from the ui.e.stationpicker package, not the alarm package's
     * StationPickerView of the same simple name.
     */
    StationPickerView getStationPickerView();

    void setCategories(Categories categories);

    void setCategorySelectedListener(CategorySelectedListener listener);

    void setDrawerListener(DrawerListener listener);

    void setFeatureSwitches(FeatureSwitches featureSwitches);

    void setNavigationBarListener(NavigationListener navigationListener);

    void setNavigationPage(Section navigationPage);

    void setSearchClickedListener(SearchClickListener searchClickedListener);

    void setSelectedCategoryId(String id);

    interface StationPickerListener {
        void onStationPickerClicked();
    }

    /**
     * One callback per navigation destination, so adding a section means adding a method that
     * every implementer must provide.
     */
    interface NavigationListener {
        void onHomeClicked();

        void onLiveClicked();

        void onScheduleClicked();

        void onCategoriesClicked();

        void onFavouritesClicked();

        void onAlarmClicked();

        void onSettingsClicked();

        void onAboutClicked();
    }

    interface SearchClickListener {
        void onSearchClicked();
    }
}
