/*
 * These are the commands a controller sends to the top bar: which buttons show, which theme
 * applies, and what fills the title area. Taps come back through the single TopBarListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

import android.graphics.Bitmap;

/**
 * The bar at the top of the main screen: menu, search and close buttons, the cast button, and a
 * title or station icon for the screen being shown.
 */
public interface TopBarView {

    void setTopBarListener(TopBarListener listener);

    void showMenuAndSearch();

    void showMenu();

    void showCloseButton();

    void setDarkTheme();

    void setLightTheme();

    void showCastButton();

    void hideCastButton();

    /**
     * The icon comes from a bitmap; setMainIconDescription supplies its text label separately.
     */
    void setMainIcon(Bitmap bitmap);

    void setMainIconDescription(String uiLabel);

    void showLogo();

    void hideTitleAndIcon();

    /**
     * This one takes the title text itself, unlike the show...Title calls, which take no argument.
     */
    void setTitleCategoriesSearch(String categoriesTitle);

    void showHighlightsTitle();

    void showInformationTitle();

    void showMyRadioTitle();

    void showScheduleTitle();

    void showDownloadsTitle();

    void showSearchTitle();

    void showSettingsTitle();

    void showClockTitle();

    void showAlarmTitle();

    void showSleepTimerTitle();

    void showDownloadSettingsTitle();

    void showSetupTitle();

    /**
     * There are four callbacks, one per tap target, and none of them takes an argument.
     */
    interface TopBarListener {

        void onClosePressed();

        void onSearchPressed();

        void onMenuPressed();

        void onMenuBarPressed();
    }
}
