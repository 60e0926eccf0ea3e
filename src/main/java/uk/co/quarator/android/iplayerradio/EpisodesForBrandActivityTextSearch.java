/*
 * Brand episode list whose title, as text and as resource, is the search string.
 */
package uk.co.quarator.android.iplayerradio;

public class EpisodesForBrandActivityTextSearch extends EpisodesForBrandActivity{

    
    @Override
    protected String getTextTitle() {
        return getResources().getString(getTitleId());
    }

    @Override
    protected int getTitleId() {
        return R.string.search;
    }

    
}
