/*
 * Hosts a station's tabbed pager of content pages. newInstance stores the station id, a referrer
 * URL and an optional starting tab in the arguments, and onCreateView reads them back, giving
 * saved state priority. It then wires the tab bar to a ViewEventRouter, attaches the colour
 * presenter and starts an asynchronous load of promoted collections. Tabs are only built when that
 * load finishes or fails; promoted pages are placed between the fixed pages. Messages arrive
 * through registered handlers: a selected broadcast either jumps to the On Air tab or is forwarded
 * as a programme message, while index and day-change messages drive the router.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.lookup.ModelServicesLookup;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.collections.NavigationPromotion;
import uk.co.quarator.android.iplayerradiov2.model.ids.BrandId;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.GroupId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.BroadcastMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DayChangedMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.common.HeaderHeightProvider;
import uk.co.quarator.android.iplayerradiov2.ui.common.ViewVisibilityListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.SlidingFragmentContainerView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights.PagerFragmentSource;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights.TabPagerAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ViewEventRouter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.station.StationColourPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.slidingtabs.SlidingTabLayout;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class StationFragment extends BaseFragment implements MessageHandler, HeaderHeightProvider, ViewVisibilityListener {

	private static final String TAG = StationFragment.class.getSimpleName();

	/**
	 * Tracks the child views reported through onViewShown and onViewHidden, with the tab bar as
	 * anchor; scrolling and show requests from tabs and messages go through it.
	 */
	private final ViewEventRouter viewEvents = new ViewEventRouter();

    /**
     * Set in onCreateView; onBroadcastSelected compares incoming station ids against it.
     */
    private StationId stationId;

	private ComponentController lifecycleHelper = new ComponentController(this, this);

	private StationColourPresenter stationViewController;
	private SlidingFragmentContainerView slidingContainer;

	/**
	 * Starting tab handed to the container once tabs are built; 0 when no tab was given, because
	 * Bundle.getInt defaults to 0.
	 */
	private int initialTab;
    /**
     * Link passed to the On Air page; an empty link when no referrer URL was stored.
     */
    private LinkFactory.Link referrerInfo;

    public StationFragment() {
        // Registered in the constructor, so broadcast selections are handled from the start,
        // whereas the IndexSelectedMsg handler is only added in onCreate.
        registerMessageHandlers();
    }

    private void registerMessageHandlers()
    {
        registerHandler(BroadcastMessage.class, new MessageBus.Handler2<BroadcastMessage>() {
            @Override
            public void handle(BroadcastMessage message) {
                onBroadcastSelected(message.broadcast, message.stationId);
            }
        });

    }

	private void onBroadcastSelected(Broadcast broadcast, StationId stationId)
	{
		// A live broadcast on this same station switches to tab 0, the On Air page added first in
		// setupTabs; anything else, such as a live broadcast from another station, is forwarded as
		// a programme message built from its episode pid. This relies on stationId having been set
		// in onCreateView.
		if(broadcast.isLive() && this.stationId.equals(stationId)) {
			selectTab(0, true);
		} else {
            ProgrammeId programmeId = new ProgrammeId(broadcast.getEpisodePid());
			handle(new ProgrammeIdMsg(programmeId));
		}
	}

    /**
     * No tab key is written here, so readTabIndex yields 0.
     */
    public static StationFragment newInstance(StationId stationId, LinkFactory.Link referrer) {
        StationFragment instance = new StationFragment();
        instance.setArguments(createArguments(stationId, referrer));
        return instance;
    }

	public static StationFragment newInstance(StationId stationId, LinkFactory.Link referrer, int initialTab) {
		StationFragment instance = new StationFragment();

		Bundle arguments = createArguments(stationId, referrer);
		// The key must match the one readTabIndex reads.
		arguments.putInt("tab_title_bundle_key", initialTab);

		instance.setArguments(arguments);
		return instance;
	}

    private static Bundle createArguments(StationId stationId, LinkFactory.Link referrer) {
        Bundle arguments = new Bundle();
        arguments.putString("station_id", stationId.stringValue());
        // The URL is stored only for a valid link; otherwise readReferrer returns null and
        // onCreateView falls back to an empty link.
        if(referrer.isValid()) {
            arguments.putString("referrer", referrer.getUrl());
        }
        return arguments;
    }

    protected ModelServices getModelServices() {
        return ModelServicesLookup.resolveModelServices(getActivity());
    }

    private Dependencies createPagerController()
    {
        return ComponentProvider.createDependencies(getActivity(), lifecycleHelper.getTaskQueue());
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter is built here with dependencies on this fragment's task queue; it is given
		// a view only later, in onCreateView.
		stationViewController = new StationColourPresenter(createPagerController());

        registerHandler(IndexSelectedMsg.class, new MessageBus.Handler2<IndexSelectedMsg>() {
            @Override
            public void handle(final IndexSelectedMsg message) {
                // The index carried by the message is passed straight to the router as a scroll
                // amount.
                viewEvents.scrollBy(message.index);
            }
        });
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.station_fragment_view, container, false);
		slidingContainer = (SlidingFragmentContainerView)view.findViewById(R.id.sliding_fragment_container_view);

		SlidingTabLayout slidingTabLayout = (SlidingTabLayout)view.findViewById(R.id.view_pager_sliding_tabs);

		final View tabBarContainer = view.findViewById(R.id.view_pager_sliding_tabs_container);
		slidingTabLayout.addScrollStateListener(new SlidingTabLayout.ScrollStateListener() {

			@Override
			public void onDraggingChanged(boolean isBeingDragging) {
				// Only the start of a drag triggers this; the end of a drag does nothing.
				if (isBeingDragging) {
					// reset the pages once dragging starts
					viewEvents.show();
				}
			}
		});
		slidingTabLayout.addPageSelectedListener(new SlidingTabLayout.TabSelectedListener() {

            @Override
            public void onTabSelected(int position) {
                // Selecting a tab also re-shows the pages.
                viewEvents.show();
            }
        });
		viewEvents.setAnchorView(tabBarContainer);

		// The id, tab and referrer are each taken from saved state when it holds the key, and from
		// the arguments otherwise.
		stationId = new StationId(readStationId(savedInstanceState));
		initialTab = readTabIndex(savedInstanceState);
        String referrer = readReferrer(savedInstanceState);
        referrerInfo = referrer == null ? LinkFactory.createEmptyLink() : LinkFactory.createLink(referrer);

        // The presenter receives the container before the station is set.
        stationViewController.onViewInflated(slidingContainer);
		stationViewController.setStation(stationId);

		// The adapter is not installed until this load completes or fails, so the pager stays
		// empty until then.
		loadPromotedCollections();

		return view;
	}

    private void loadPromotedCollections() {
        // The highlights group id reuses the station id string.
        getModelServices().getCollectionServices()
                .createHighlightsCollectionsTask(new GroupId(stationId.stringValue()), lifecycleHelper.getTaskQueue())
                .whenFinished(new ServiceTask.WhenFinished<List<NavigationPromotion>>() {
                    @Override
                    public void whenFinished(List<NavigationPromotion> result) {
                        onPromotionsLoaded(result);
                    }

                    public void onPromotionsLoaded(List<NavigationPromotion> result) {
                        List<PagerFragmentSource> promotedTabs = new ArrayList<PagerFragmentSource>();
                        // Only CollectionId and BrandId promotions become tabs, in their received
                        // order; promotions with any other id type are dropped.
                        for (NavigationPromotion promotion : result) {
                            if(promotion.id instanceof CollectionId) {
                                promotedTabs.add(StationPageFactory.collectionPage(promotion.title, (CollectionId) promotion.id, stationId));
                            } else if (promotion.id instanceof BrandId) {
                                promotedTabs.add(StationPageFactory.brandPage(promotion.title, (BrandId) promotion.id, stationId));
                            }
                        }
                        setupTabs(promotedTabs);
                    }
                })
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        return getActivity() != null;
                    }
                })
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception exception) {
                        Logger.debug(TAG, "Retrieval of promoted collections failed, using default highlights collections");
                        // On failure only the six fixed tabs are built.
                        setupTabs(Collections.<PagerFragmentSource>emptyList());
                    }
                }).start();
    }

    private String readReferrer(Bundle savedInstanceState) {
        if(savedInstanceState != null && savedInstanceState.containsKey("referrer")) {
            return savedInstanceState.getString("referrer");
        }
        // Returns null when neither saved state nor the arguments hold a referrer.
        return getArguments().getString("referrer");
    }

    /**
     * The tab order is On Air, Schedule, Featured, then promoted pages, Most Popular, Podcasts and
     * Clips; with two promotions, for example, there are eight tabs and Most Popular is at index
     * 5.
     */
    private void setupTabs(List<PagerFragmentSource> promotedTabPages) {
        List<PagerFragmentSource> allTabPages = new ArrayList<PagerFragmentSource>();

        PagerFragmentSource onAir = StationPageFactory.selectorPage(getString(R.string.tab_title_on_air), stationId, referrerInfo);
        PagerFragmentSource schedule = StationPageFactory.episodesPage(getString(R.string.tab_title_schedule), stationId);
        PagerFragmentSource featured = StationPageFactory.featuredPage(getString(R.string.tab_title_featured), stationId);
        PagerFragmentSource popular = StationPageFactory.programmesPage(getString(R.string.tab_title_most_popular), stationId);
        PagerFragmentSource clips = StationPageFactory.clipsPage(getString(R.string.tab_title_clips), stationId);
        // The Podcasts tab is built from the highlights page, and it is added before Clips even
        // though Clips is created first.
        PagerFragmentSource podcasts = StationPageFactory.highlightsPage(getString(R.string.tab_title_podcasts), stationId);

        allTabPages.add(onAir);
        allTabPages.add(schedule);
        allTabPages.add(featured);
        allTabPages.addAll(promotedTabPages);
        allTabPages.add(popular);
        allTabPages.add(podcasts);
        allTabPages.add(clips);

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), allTabPages.toArray(new PagerFragmentSource[allTabPages.size()]));
        slidingContainer.setAdapter(adapter);
        // The starting tab is applied without animation.
        slidingContainer.selectPageByTitle(adapter, initialTab, false);
    }

    private String readStationId(final Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey("station_id")) {
			return savedInstanceState.getString("station_id");
		}
		// Expects arguments set by newInstance.
		return getArguments().getString("station_id");
	}

	private int readTabIndex(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey("tab_title_bundle_key")) {
			return savedInstanceState.getInt("tab_title_bundle_key");
		}
		return getArguments().getInt("tab_title_bundle_key");
	}

	public void selectTab(int index, boolean animate) {
		// The index follows the order built in setupTabs, where 0 is On Air.
		slidingContainer.setCurrentPage(index, animate);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public int getHeaderHeight() {
		// The header height is the on-air top padding dimension, converted to whole pixels.
		return this.getResources().getDimensionPixelOffset(R.dimen.on_air_scroll_top_padding);
	}

	@MessageSubscriber.Subscribe
	private void onMsg(DayChangedMessage message) {
	    // A day change re-shows the tracked pages.
	    viewEvents.show();
	}

	@Override
	public void onViewShown(View view) {
		// Child views report visibility here, so the router only acts on views that are currently
		// shown.
		viewEvents.addView(view);
	}

	@Override
	public void onViewHidden(View view) {
		viewEvents.removeView(view);
	}
}
