/*
 * Shows one pager page per PagerFragmentSource, in array order, and asks each source for its
 * fragment and its title.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class TabPagerAdapter extends FragmentPagerAdapter {

    private PagerFragmentSource[] pages;

    public TabPagerAdapter(FragmentManager fm, PagerFragmentSource[] pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
        return pages[position].createFragment();
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages[position].titleAt(position);
    }
}
