/*
 * Callbacks reporting page progress, action-bar title or icon, and load failures.
 */
package uk.co.quarator.android.iplayerradio.playlister;

public interface PageInteractionListener {

    void pageStarted();

    void pageFinished();

    void showAppIconInActionBar();

    void showPageTitleInActionBar(String pageTitle);

    void onLoadFailed();
    
}
