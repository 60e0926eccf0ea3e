/*
 * Gives the brand-episodes screen the categories title, returning the string resource id and the
 * same string read as text so both title forms match.
 */
package uk.co.quarator.android.iplayerradio.categories;

import uk.co.quarator.android.iplayerradio.EpisodesForBrandActivity;
import uk.co.quarator.android.iplayerradio.R;

public class CategoriesEpisodesForBrandActivity extends EpisodesForBrandActivity {
    @Override
    protected int getTitleId() {
        return R.string.categories;
    }

    @Override
    protected String getTextTitle() {
        return getResources().getString(getTitleId());
    }
}
