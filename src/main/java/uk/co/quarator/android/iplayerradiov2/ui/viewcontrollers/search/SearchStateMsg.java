/*
 * Carries a query and an int, posted by SearchViewController when its view is destroyed; that
 * controller passes the list's item count as selectedIndex, and the int is exposed only as text.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public final class SearchStateMsg extends BaseMessage {

    private String query;
    private int selectedIndex;

    public SearchStateMsg(String query, int selectedIndex) {
        this.query = query;
        this.selectedIndex = selectedIndex;
    }

    public String getQuery() {
        return query;
    }

    public String getSelectedIndexText() {
        return String.valueOf(selectedIndex);
    }

}
