/*
 * Hosts three tabs (categories, featured and most popular) and hands each fragment its data when
 * that fragment attaches. Each list is cached in a field after its first load, so a fragment that
 * attaches again gets the cached list at once and no new request is made. Categories load through
 * the base class's task queue handler. Featured and most-popular load through mV2TaskHelper's
 * queue, whose lifecycle is forwarded from onCreate, onStop and onDestroy. Both kinds of task
 * check mIsAlive for validity and show the offline warning on error. Picking an episode in the
 * featured or most-popular tab opens EpisodeActivity.
 */
package uk.co.quarator.android.iplayerradio.ondemand;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetCategoriesTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradio.episodeActivity.EpisodeActivity;
import uk.co.quarator.android.iplayerradio.model.Category;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.Promotion;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueActivityHelper;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.ModelServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.mostpopular.MostPopularServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.promotions.PromotionServicesCompat;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;
import uk.co.quarator.android.iplayerradio.view.TabPagerActivity;
import uk.co.quarator.android.iplayerradio.view.TabsAdapter;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public class OnDemandTabPagerActivity extends TabPagerActivity {
	public static final int ONDEMAND_CATEGORY_INTENT = 1;
	/**
	 * An intent with this action makes switchTab select the categories tab.
	 */
	public static final String SWITCH_TO_CATEGORIES_ACTION = "change_tab";
	public static final String TAG = OnDemandTabPagerActivity.class.getCanonicalName();

	private FeaturedFragment mFeaturedFragment;
	private CategoriesFragment mCategoriesFragment;
	private MostPopularFragment mMostPopularFragment;
	private String mFeaturedFragmentTitle;
	private String mCategoriesFragmentTitle;
	private String mMostPopularFragmentTitle;
	private List<Category> mCategories;
	private List<Promotion> mFeaturedPromotions;
	private List<Episode> mMostPopularEpisodes;

	private OfflineWarningView mOfflineWarning;
	private StatsManager mStatsManager;
	private PromotionServicesCompat mPromotionServices;
	private MostPopularServicesCompat mMostPopularServices;

	private TaskQueueActivityHelper mV2TaskHelper = new TaskQueueActivityHelper(this);

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent re-delivered to a running instance can switch tabs too, not only the intent
		// that started the activity.
		switchTab(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flag, the services and the task helper are set up before super.onCreate, because
		// that call can restore and attach fragments, and their attach handlers start loads that
		// need the services and the v2 queue.
		mIsAlive = true;
		createServices();
		mV2TaskHelper.onCreate();

		super.onCreate(savedInstanceState);

		mOfflineWarning = OfflineWarningView.fromActivity(this);
		mStatsManager = StatsManager.getInstance(getApplicationContext());

		// Any other action, or none, leaves the default tab set in setupTabs.
		switchTab(getIntent());
	}

	private void createServices() {
		ModelServicesCompat modelServices = ServiceAccessorCompat.fromContext(this).getModelServices();
		mPromotionServices = modelServices.getPromotionServices();
		mMostPopularServices = modelServices.getMostPopularServices();
	}

	private void switchTab(Intent intent) {
		if (intent != null && SWITCH_TO_CATEGORIES_ACTION.equals(intent.getAction())) {
			setTab(getResources().getString(R.string.categories));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		String counterName = getString(R.string.radio_on_demand_page);
		mStatsManager.trackView(counterName);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mV2TaskHelper.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mV2TaskHelper.onDestroy();
		// From here on both validity checkers report false for tasks that are still pending.
		mIsAlive = false;
	}

	@Override
	protected String getTextTitle() {
		return this.getResources().getString(R.string.on_demand);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getActionBarHelper().setUpEnabled(true);
	}

	@Override
	protected void setupTabs() {
		mCategoriesFragmentTitle = getResources().getString(R.string.categories);
		mFeaturedFragmentTitle = getResources().getString(R.string.featured);
		mMostPopularFragmentTitle = getResources().getString(R.string.most_popular);
		// The tabs are added in the order categories, featured, most popular.
		addTab(new TabsAdapter.ScrollableTab(mCategoriesFragmentTitle, CategoriesFragment.class), null);
		addTab(new TabsAdapter.ScrollableTab(mFeaturedFragmentTitle, FeaturedFragment.class), null);
		addTab(new TabsAdapter.ScrollableTab(mMostPopularFragmentTitle, MostPopularFragment.class), null);
		// With three pages, a limit of 2 keeps every page retained whichever one is showing, so
		// fragments are not torn down and reloaded on swipes.
		mViewPager.setOffscreenPageLimit(2);
		// Featured, the middle tab, is shown unless an intent selects categories.
		setDefaultTab(mFeaturedFragmentTitle);
	}

	@Override
	protected int getCurrentNavMenuItemId() {
		return R.id.menu_on_demand;
	}

	@Override
	protected boolean isTopLevelActivity() {
		return true;
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Any other fragment type gets no data or listeners from here.
		if (fragment instanceof CategoriesFragment)
			onCategoriesFragmentAttached((CategoriesFragment) fragment);
		else if (fragment instanceof FeaturedFragment)
			onFeaturedFragmentAttached((FeaturedFragment) fragment);
		else if (fragment instanceof MostPopularFragment) {
			onMostPopularFragmentAttached((MostPopularFragment) fragment);
		}
	}

	private void onCategoriesFragmentAttached(CategoriesFragment fragment) {
		mCategoriesFragment = fragment;
		// A non-null cache counts as loaded, including an empty list.
		if (hasCategories())
			fragment.onCategoriesReceived(mCategories);
		else
			loadCategories();
	}

	private void onMostPopularFragmentAttached(MostPopularFragment fragment) {
		mMostPopularFragment = fragment;
		// The handler and listener are set before any data is delivered, because delivery can
		// build the grid adapter straight away.
		initMostPopularFragment();
		if (hasMostPopularEpisodes())
			mMostPopularFragment.onPanMostPopularReceived(mMostPopularEpisodes);
		else
			requestMostPopularForFragment();
	}

	private void initMostPopularFragment() {
		// The fragment's adapter gets the base class's handler, while the episode list itself
		// comes from the v2 queue.
		mMostPopularFragment.setTaskHandler(getTaskQueueHandler());
		mMostPopularFragment.setOnEpisodeSelectedListener(new OnDemandEpisodeSelectedListener() {
			@Override
			public void onEpisodeSelected(String stationId, String episodeId, String title) {
				launchEpisodePage(stationId, episodeId, title);				
			}});
	}

	private void onFeaturedFragmentAttached(FeaturedFragment fragment) {
		mFeaturedFragment = fragment;
		// The listener is set before data is delivered, as for the most-popular tab.
		setOnFeaturedEpisodeSelectedListener();
		if (hasFeaturedPromotions())
			mFeaturedFragment.onFeaturedReceived(mFeaturedPromotions);
		else
			loadFeaturedPromotions();
	}

	private void loadCategories() {
		GetCategoriesTask task = new GetCategoriesTask();
		task.setOnModelLoadedListener(new GetFeedModelTaskBase.OnModelLoadedListener<List<Category>>() {
			@Override
			public void onModelLoaded(List<Category> categories) {
				onCategoriesReceived(categories);
			}
		});
		// Categories use the older task types, so they take the first listener and checker pair;
		// the v2 tasks below use the second pair.
		task.setOnErrorListener(mOfflineWarningOnErrorListener);
		task.setValidityChecker(mAliveValidityChecker);

		getTaskQueueHandler().addTask(task);
	}

	private boolean hasCategories() {
		return mCategories != null;
	}

	private boolean hasFeaturedPromotions() {
		return mFeaturedPromotions != null;
	}

	private boolean hasMostPopularEpisodes() {
		return mMostPopularEpisodes != null;
	}

	private void loadFeaturedPromotions() {
		// A featured or most-popular load starts only from an attach handler that found no cache,
		// and that handler has already stored the fragment these callbacks use.
		ModelLoaderTask<List<Promotion>> featuredTask = mPromotionServices.createFeaturedPanStationTask();
		featuredTask.setOnModelLoadedListener(new uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener<List<Promotion>>() {
			@Override
			public void onModelLoaded(List<Promotion> promotions) {
				onFeaturedPromotionsLoaded(promotions);
			}
		});
		featuredTask.setOnErrorListener(mOfflineWarningOnErrorListener2);
		featuredTask.setValidityChecker(mAliveValidityChecker2);
		featuredTask.enqueue(mV2TaskHelper.getTaskQueue());
	}

	private void setOnFeaturedEpisodeSelectedListener() {
		mFeaturedFragment.setOnEpisodeSelectedListener(new OnDemandEpisodeSelectedListener() {
			@Override
			public void onEpisodeSelected(String stationId, String episodeId, String title) {
				launchEpisodePage(stationId, episodeId, title);
			}});
	}

	/**
	 * True from the start of onCreate until onDestroy, and read by both validity checkers.
	 */
	private boolean mIsAlive = false;

	/**
	 * Two checkers share one flag because the two task frameworks use separate interfaces.
	 */
	private ModelProviderTask.ValidityChecker mAliveValidityChecker = new ModelProviderTask.ValidityChecker() {
		@Override
		public boolean isValid() {
			return mIsAlive;
		}
	};
	private uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker mAliveValidityChecker2 = new uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker() {
		@Override
		public boolean isValid() {
			return mIsAlive;
		}
	};

	/**
	 * The same offline-warning reaction is given in both frameworks' error listener types.
	 */
	private uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener mOfflineWarningOnErrorListener2 = new uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener() {
		@Override
		public void onError(ModelProviderException e) {
			OnDemandTabPagerActivity.this.showOfflineWarning();
		}
	};

	private ModelProviderTask.OnErrorListener mOfflineWarningOnErrorListener = new ModelProviderTask.OnErrorListener() {
		@Override
		public void onError(uk.co.quarator.android.iplayerradio.exception.ModelProviderException e) {
			OnDemandTabPagerActivity.this.showOfflineWarning();
		}
	};

	private void showOfflineWarning() {
		// Loads can start and fail during super.onCreate, before mOfflineWarning is assigned, so
		// the warning is skipped if it is not there yet.
		if (mOfflineWarning != null) {
			mOfflineWarning.show();
		}
	}
	
	private void onFeaturedPromotionsLoaded(List<Promotion> promotions) {
		// Cached first so that a later attach reuses the list instead of requesting it again.
		mFeaturedPromotions = promotions;
		mFeaturedFragment.onFeaturedReceived(promotions);
	}

	private void requestMostPopularForFragment() {
		ModelLoaderTask<List<Episode>> task = mMostPopularServices.createPanStationsMostPopularTask();
		task.setOnModelLoadedListener(new uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener<List<Episode>>() {
			@Override
			public void onModelLoaded(List<Episode> model) {
				onMostPopularEpisodesLoaded(model);
			}
		});
		task.setOnErrorListener(mOfflineWarningOnErrorListener2);
		task.setValidityChecker(mAliveValidityChecker2);
		
		// The result goes through onMostPopularEpisodesLoaded, which caches it and forwards it to
		// the fragment.
		task.enqueue(mV2TaskHelper.getTaskQueue());
	}

	private void launchEpisodePage(String stationId, String episodeId, String title) {
		Intent i = new Intent(getApplicationContext(), EpisodeActivity.class);
		i.putExtra("stationId", stationId);
		i.putExtra("episodeId", episodeId);
		i.putExtra("episodeTitle", title);
		// An EpisodeActivity already in the task is brought to the front rather than a new one
		// being created.
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		OnDemandTabPagerActivity.this.startActivity(i);
	}

	private void onMostPopularEpisodesLoaded(List<Episode> model) {
		// Cached even if null, but a null value leaves hasMostPopularEpisodes false, so the next
		// attach requests the list again.
		mMostPopularEpisodes = model;
		mMostPopularFragment.onPanMostPopularReceived(model);		
	}

	private void onCategoriesReceived(List<Category> categories) {
		// The same caching rule as most popular applies: a null result means the next attach loads
		// again.
		mCategories = categories;
		mCategoriesFragment.onCategoriesReceived(categories);
	}
}
