/*
 * Builds the PagerFragmentSource objects for the pages of a station screen. Each source captures
 * the given title and ids in final variables. It calls the matching fragment factory each time
 * createFragment is called. titleAt returns the same title for any position, so one source stands
 * for one page.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity;

import android.support.v4.app.Fragment;

import uk.co.quarator.android.iplayerradiov2.model.ids.BrandId;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.OnAirFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights.BrandHighlightsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights.CollectionHighlightsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights.PagerFragmentSource;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;

class StationPageFactory {

    /**
     * The clips fragment is created with withTitle false, so it sets no header title and
     * getHeaderHeight returns 0.
     */
    public static PagerFragmentSource clipsPage(final String title, final StationId stationId) {
        return new PagerFragmentSource() {
            @Override
            public Fragment createFragment() {
                return StationClipsFragment.newInstance(stationId, false);
            }

            // The position is ignored because each source serves a single page.
            @Override
            public String titleAt(int position) {
                return title;
            }
        };
    }

    /**
     * The featured fragment takes the id as a string, so it is unwrapped with stringValue().
     */
    public static PagerFragmentSource featuredPage(final String title, final StationId stationId) {
        return new PagerFragmentSource() {
            @Override
            public Fragment createFragment() {
                return StationFeaturedFragment.newInstance(stationId.stringValue());
            }

            @Override
            public String titleAt(int position) {
                return title;
            }
        };
    }

    /**
     * Creates StationMostPopularFragment, which takes the StationId object itself.
     */
    public static PagerFragmentSource programmesPage(final String title, final StationId stationId) {
        return new PagerFragmentSource() {
            @Override
            public Fragment createFragment() {
                return StationMostPopularFragment.newInstance(stationId);
            }

            @Override
            public String titleAt(int position) {
                return title;
            }
        };
    }

    /**
     * This source creates StationPodcastsFragment and passes it the id as a string.
     */
    public static PagerFragmentSource highlightsPage(final String title, final StationId stationId) {
        return new PagerFragmentSource() {
            @Override
            public Fragment createFragment() {
                return StationPodcastsFragment.newInstance(stationId.stringValue());
            }

            @Override
            public String titleAt(int position) {
                return title;
            }
        };
    }

    /**
     * This source creates StationScheduleFragment and passes it the id as a string.
     */
    public static PagerFragmentSource episodesPage(final String title, final StationId stationId) {
        return new PagerFragmentSource() {
            @Override
            public Fragment createFragment() {
                return StationScheduleFragment.newInstance(stationId.stringValue());
            }

            @Override
            public String titleAt(int position) {
                return title;
            }
        };
    }

    /**
     * The on-air fragment also gets schedulesLink, passed through as given.
     */
    public static PagerFragmentSource selectorPage(final String title, final StationId stationId, final LinkFactory.Link schedulesLink) {
        return new PagerFragmentSource() {
            @Override
            public Fragment createFragment() {
                return OnAirFragment.newInstance(stationId.stringValue(), schedulesLink);
            }

            @Override
            public String titleAt(int position) {
                return title;
            }
        };
    }

    /**
     * The title goes to the fragment as well as to titleAt, and the station id is passed along
     * with the collection id.
     */
    public static PagerFragmentSource collectionPage(final String title, final CollectionId collectionId, final StationId stationId) {
        return new PagerFragmentSource() {
            @Override
            public Fragment createFragment() {
                return CollectionHighlightsFragment.newInstanceForStation(title, collectionId, stationId);
            }

            @Override
            public String titleAt(int position) {
                return title;
            }
        };
    }

    /**
     * Same shape as collectionPage, but with a BrandId and BrandHighlightsFragment.
     */
    public static PagerFragmentSource brandPage(final String title, final BrandId brandId, final StationId stationId) {
        return new PagerFragmentSource() {
            @Override
            public Fragment createFragment() {
                return BrandHighlightsFragment.newInstanceForStation(title, brandId, stationId);
            }

            @Override
            public String titleAt(int position) {
                return title;
            }
        };
    }
}
