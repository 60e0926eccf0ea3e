/*
 * Supplies one pager tab: the fragment to show and its title.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights;

import android.support.v4.app.Fragment;

public interface PagerFragmentSource {

    Fragment createFragment();

    String titleAt(int index);
}
