/*
 * Hosts the highlights tabs in a sliding container. The tabs are a featured tab, then tabs for
 * promoted collections or brands fetched from the highlights group, then most-popular and podcasts
 * tabs. onCreate registers an IndexSelectedMsg handler that slides the tab header and reads the
 * starting tab from the arguments. onViewCreated sets up the container and ViewSlider, then starts
 * the asynchronous promotions load, whose result or failure calls setupTabs to install the
 * adapter. Each tab is a PagerFragmentSource that builds its fragment in createFragment and
 * supplies its title.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.lookup.ModelServicesLookup;
import uk.co.quarator.android.iplayerradiov2.model.collections.NavigationPromotion;
import uk.co.quarator.android.iplayerradiov2.model.ids.BrandId;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.GroupId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.common.HeaderHeightProvider;
import uk.co.quarator.android.iplayerradiov2.ui.common.ViewSlider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.SlidingFragmentContainerView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.views.slidingtabs.SlidingTabLayout;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class StationTabsFragment extends BaseFragment implements MessageHandler, HeaderHeightProvider {

    private static final String TAG = "h";

    private ViewSlider viewSlider;
    private SlidingFragmentContainerView slidingContainer;
    /**
     * Stays 0 unless arguments supply a value, and is passed to selectPageByTitle when the tabs
     * are installed.
     */
    private int selectedTab;

    /**
     * Its task queue runs the promotions load.
     */
    private ComponentController contentFilter = new ComponentController(this, this);

    /**
     * Factory for StationTabsFragment instances (constructor accepts no args)
     */
    public static StationTabsFragment create() {
        return new StationTabsFragment();
    }

    /**
     * Creates an instance that opens on the given tab.
     * @param selectedTab the tab to select when the tabs are set up.
     * @return a newly created fragment
     */
    public static Fragment newInstance(int selectedTab) {
        Fragment f = new StationTabsFragment();
        Bundle b = new Bundle();
        // Stored under the same key that onCreate reads, so a recreated fragment starts on the
        // same tab.
        b.putInt("selected_tab_title_bundle_key", selectedTab);
        f.setArguments(b);
        return f;
    }

    protected ModelServices getModelServices() {
        return ModelServicesLookup.resolveModelServices(getActivity());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerHandler(IndexSelectedMsg.class, new MessageBus.Handler2<IndexSelectedMsg>() {
            @Override
            public void handle(IndexSelectedMsg message) {
                // viewSlider is null until onViewCreated, so scroll messages that arrive earlier
                // are dropped.
                if (null != viewSlider) {
                    viewSlider.slideBy(message.index);
                }
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is absent, as it is for instances made by
            // create().
            selectedTab = args.getInt("selected_tab_title_bundle_key");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.station_fragment_view, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        slidingContainer = (SlidingFragmentContainerView)view.findViewById(R.id.sliding_fragment_container_view);
        slidingContainer.setTabIndicatorColour(getResources().getColor(R.color.category_underline));
        View indicatorContainer = view.findViewById(R.id.view_pager_sliding_tabs_container);
        viewSlider = new ViewSlider(indicatorContainer);

        slidingContainer.setTabClickListener(new SlidingTabLayout.ScrollStateListener() {
            @Override
            public void onDraggingChanged(boolean dragging) {
                // Only the start of a drag shows the slider; the end of a drag leaves it as it is.
                if (dragging) {
                    viewSlider.show();
                }
            }
        });

        slidingContainer.setPageChangeListener(new SlidingTabLayout.TabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Every page change shows the slider again, including after it has slid out of
                // view.
                viewSlider.show();
            }
        });

        // Called last because setupTabs needs slidingContainer, which is assigned above.
        loadPromotions();
    }

    private void loadPromotions() {
        getModelServices().getCollectionServices().createHighlightsCollectionsTask(GroupId.HIGHLIGHTS_GROUP_ID, contentFilter.getTaskQueue())
            .whenFinished(new ServiceTask.WhenFinished<List<NavigationPromotion>>() {
                @Override
                public void whenFinished(List<NavigationPromotion> promotions) {
                    onPromotions(promotions);
                }

                public void onPromotions(List<NavigationPromotion> promotions) {
                    List<PagerFragmentSource> promotedTabs = new ArrayList<PagerFragmentSource>();
                    // Order is kept, and ids that are neither CollectionId nor BrandId are
                    // skipped. For example, [collection A, other, brand B] gives the tabs
                    // featured, A, B, most popular, podcasts.
                    for (NavigationPromotion promotion : promotions) {
                        if (promotion.id instanceof CollectionId) {
                            promotedTabs.add(collectionTab(promotion.title, (CollectionId) promotion.id));
                        } else if (promotion.id instanceof BrandId) {
                            promotedTabs.add(brandTab(promotion.title,(BrandId) promotion.id));
                        }
                    }
                    setupTabs(promotedTabs);
                }
            })
            .doWhile(new ServiceTask.Condition() {
                @Override
                public boolean isTrue() {
                    // Holds only while the fragment still has an activity.
                    return getActivity() != null;
                }
            })
            .onException(new ServiceTask.OnException() {
                @Override
                public void onException(Exception e) {
                    Logger.debug(TAG, "Retrieval of promoted collections failed, using default highlights collections");
                    // On failure an empty promoted list is used, so the featured, most-popular and
                    // podcasts tabs are still installed.
                    setupTabs(Collections.<PagerFragmentSource>emptyList());
                }
            })
            .start();
    }

    private void setupTabs(List<PagerFragmentSource> promotedTabs) {
        List<PagerFragmentSource> tabs = new ArrayList<PagerFragmentSource>();
        tabs.add(featuredTab());
        tabs.addAll(promotedTabs);
        tabs.add(mostPopularTab());
        tabs.add(podcastsTab());
        // The child fragment manager makes each tab's fragment a child of this fragment.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), tabs.toArray(new PagerFragmentSource[tabs.size()]));

        slidingContainer.setAdapter(adapter);

        // Picks the starting tab from selectedTab once the adapter is set.
        slidingContainer.selectPageByTitle(adapter, selectedTab, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves nothing extra, so after recreation selectedTab comes from the arguments again.
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getHeaderHeight() {
        // The header height is a fixed dimension resource and does not depend on the current tab.
        return getResources().getDimensionPixelOffset(R.dimen.on_air_scroll_top_padding);
    }

    private PagerFragmentSource featuredTab() {
        return new PagerFragmentSource() {
            @Override
            public Fragment createFragment() {
                return FeaturedFragment.newInstance();
            }

            @Override
            public String titleAt(int position) {
                return getResources().getString(R.string.tab_title_featured);
            }
        };
    }

    private PagerFragmentSource mostPopularTab() {
        return new PagerFragmentSource() {
            @Override
            public Fragment createFragment() {
                return MostPopularFragment.create();
            }

            @Override
            public String titleAt(int position) {
                return getResources().getString(R.string.tab_title_most_popular);
            }
        };
    }

    private PagerFragmentSource podcastsTab() {
        return new PagerFragmentSource() {
            @Override
            public Fragment createFragment() {
                return PodcastHighlightsFragment.create();
            }

            @Override
            public String titleAt(int position) {
                return getResources().getString(R.string.tab_title_podcasts);
            }
        };
    }

    private PagerFragmentSource collectionTab(final String title, final CollectionId collectionId) {
        return new PagerFragmentSource() {
            @Override
            public Fragment createFragment() {
                // The title and id come from the promotion captured when the tab was built.
                return CollectionHighlightsFragment.newInstance(title, collectionId, false);
            }

            @Override
            public String titleAt(int position) {
                return title;
            }
        };
    }

    private PagerFragmentSource brandTab(final String title, final BrandId brandId) {
        return new PagerFragmentSource() {
            @Override
            public Fragment createFragment() {
                // Note that the argument order differs from collectionTab: here the id comes
                // before the title.
                return BrandHighlightsFragment.newInstance(brandId, title, false);
            }

            @Override
            public String titleAt(int position) {
                return title;
            }
        };
    }
}
