/*
 * A station page activity that shows tabs for categories, the live programme and the schedule.
 * Featured, most popular and clip tabs are added once the promotions load returns. Each resume
 * queues the station image loads and picks one path: load now/next to find the current episode,
 * load one chosen episode, or restart live-boundary watching. Results reach the ProgrammesFragment
 * captured in onAttachFragment, and state is replayed when that fragment re-attaches. Two bound
 * services, playlister add queue and favourites, report through listeners that are added on bind
 * and resume and removed on pause, unbind and destroy.
 */
package uk.co.quarator.android.iplayerradio;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import uk.co.quarator.android.iplayerradio.bbcid.BbcIdSignin;
import uk.co.quarator.android.iplayerradio.categories.CategoriesFragment;
import uk.co.quarator.android.iplayerradio.categories.CategoriesFragmentBase;
import uk.co.quarator.android.iplayerradio.categories.EpisodesForBrandFragment;
import uk.co.quarator.android.iplayerradio.categories.OnCategorySelectedListener;
import uk.co.quarator.android.iplayerradio.categories.StationCategoriesActivity;
import uk.co.quarator.android.iplayerradio.categories.StationCategoriesEpisodeListActivity;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetPodcastsTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationUIImageTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationsTaskBase;
import uk.co.quarator.android.iplayerradio.episodeActivity.EpisodeActivity;
import uk.co.quarator.android.iplayerradio.favourites.FavouriteButtonState;
import uk.co.quarator.android.iplayerradio.favourites.FavouriteResponseListenerAdapter;
import uk.co.quarator.android.iplayerradio.favourites.FavouritesApi;
import uk.co.quarator.android.iplayerradio.favourites.FavouritesEventListenerAdapter;
import uk.co.quarator.android.iplayerradio.favourites.FavouritesService;
import uk.co.quarator.android.iplayerradio.favourites.FavouritesServiceHelper;
import uk.co.quarator.android.iplayerradio.featuredclips.AudioClipsFragment;
import uk.co.quarator.android.iplayerradio.featuredclips.VideoClipsFragment;
import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradio.model.Category;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.EpisodeTimePeriod;
import uk.co.quarator.android.iplayerradio.model.Promotion;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.model.config.BBCiD;
import uk.co.quarator.android.iplayerradio.model.nownext.NowNext;
import uk.co.quarator.android.iplayerradio.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradio.model.tracklist.Tracklist;
import uk.co.quarator.android.iplayerradio.mostpopular.MostPopularFragment;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.DataSource;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.MetaDataImpl;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.Playable;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.PlayerService;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueActivityHelper;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.ModelServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts.BroadcastServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.ProgrammeServicesCompat;
import uk.co.quarator.android.iplayerradio.playlister.PlaylisterActivity;
import uk.co.quarator.android.iplayerradio.playlister.PlaylisterAddQueueService;
import uk.co.quarator.android.iplayerradio.playlister.PlaylisterAddQueueServiceHelper;
import uk.co.quarator.android.iplayerradio.playlister.PlaylisterHintOverlay;
import uk.co.quarator.android.iplayerradio.preferences.Prefs;
import uk.co.quarator.android.iplayerradio.previousepisodes.PreviousEpisodesActivity;
import uk.co.quarator.android.iplayerradio.programmeFragment.ProgrammesFragment;
import uk.co.quarator.android.iplayerradio.promotions.PromotionsFragment;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.ProgrammeBoundaryHelper;
import uk.co.quarator.android.iplayerradio.util.SystemUtils;
import uk.co.quarator.android.iplayerradio.view.ArrowHintView;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;
import uk.co.quarator.android.iplayerradio.view.TabPagerActivity;
import uk.co.quarator.android.iplayerradio.view.TabsAdapter;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.tracklist.TrackList;

/**
 * Relies on the inherited tab host, view pager, pager tab strip, tabs adapter and task queue
 * handler, alongside its own TaskQueueActivityHelper queue for model loader tasks.
 */
public class ProgrammePageTabPagerActivity extends TabPagerActivity {
	private static final String TAG = ProgrammePageTabPagerActivity.class
			.getName();

	/**
	 * Sentinel for mLiveEpisodeFinishTime meaning no known end time; getLiveEpisodeFinished treats
	 * it as not finished.
	 */
	private static final long INVALID_TIME = -1;

	/**
	 * Request code for the PreviousEpisodesActivity launch; onActivityResult matches it alongside
	 * the literal codes 10 and 20.
	 */
	private static final int RESULT_REQUEST_CODE_PREVIOUS_EPISODE = 1;

	/**
	 * Built on the thread that creates the activity; posted runnables let tab title and
	 * loading-state changes run after the current callback returns.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Set in onStart and cleared at the end of onResume, so the page view is tracked once per
	 * start and not again when resuming from a pause alone.
	 */
	private boolean mFromOnStart;

	/**
	 * True after a now/next load finds no current episode; replayed to a newly attached
	 * ProgrammesFragment and cleared once an episode is shown or selected.
	 */
	private boolean mOffAir;

	/**
	 * Handle returned by mOfflineWarningView.show(), handed back to hide() before each new episode
	 * load.
	 */
	private long mEpisodeLoadFailedHandle;

	private OfflineWarningView mOfflineWarningView;

	private Episode mEpisode;

	private Broadcast mBroadcast;

	/**
	 * LIVE only when the shown episode is the now/next current episode, NOT_LIVE otherwise, and
	 * null before any episode is set.
	 */
	private EpisodeTimePeriod mEpisodeTense;

	/**
	 * Epoch milliseconds at which the next broadcast starts, stored only for a LIVE episode;
	 * INVALID_TIME otherwise.
	 */
	private long mLiveEpisodeFinishTime = INVALID_TIME;
	
	/**
	 * Stops setUpFavouriteButton from sending more than one favourite lookup; reset on fragment
	 * attach, activity result and sign-out so the lookup is made again.
	 */
	private boolean mRequestedFavourite = false;

	/**
	 * Latest now/next result; setCurrentEpisodeOffAir reads its next broadcast.
	 */
	protected NowNext mNowNext;

	/**
	 * The station for this activity instance; onNewIntent restarts the activity rather than change
	 * it.
	 */
	private String mStationId;

	/**
	 * Top-level container id of the shown episode; previous-episode results are dropped once it
	 * changes (see TleoIddValidityChecker).
	 */
	private String mTlecId;

	/**
	 * Null when the page is opened for whatever is live; then filled from the now/next current
	 * episode id.
	 */
	private String mEpisodeId;

	private String mEpisodeTitle;

	/**
	 * Title of the tab to show first; setupTabs falls back to the live tab when it is null.
	 */
	private String mTabId;

	private Date mComingUpDate;

	/**
	 * Last previous-episodes page loaded; copied into the PreviousEpisodesActivity intent.
	 */
	private List<Episode> mPreviousEpisodes;

	/**
	 * Set from the tracklist load and cleared to null in onProgrammesFragmentAttached after its
	 * availability has been pushed.
	 */
	private List<Tracklist.SegmentEvent> mTracklist;

	/**
	 * Filled by the station load in updateNowPlayingIconState; while null,
	 * shouldShowNowPlayingIcon returns false.
	 */
	private List<Station> mStations = null;

	/**
	 * Tab indices match the order in which setupTabs adds the three fixed tabs.
	 */
	private static final int CATEGORIES_TAB_INDEX = 0;

	private static final int PROGRAMME_TAB_INDEX = 1;

	private static final int SCHEDULE_TAB_INDEX = 2;

	/**
	 * Captured in onAttachFragment rather than created here; some methods check it for null and
	 * others assume it is attached.
	 */
	private ProgrammesFragment mProgrammesFragment;
	
	private PlaylisterHintOverlay mPlaylisterHintOverlay;

	private ProgrammeBoundaryHelper mProgrammeBoundaryHelper;

	private PlaylisterAddQueueServiceHelper mPlaylisterAddServiceHelper;
	private PlaylisterAddQueueService mPlaylisterAddService;

	private FavouritesService mFavouritesService;

	private FavouritesServiceHelper mFavouritesServiceHelper;

	/**
	 * Owns the queue used by every ModelLoaderTask here; onCreate, onStop and onDestroy are
	 * forwarded to it.
	 */
	private TaskQueueActivityHelper mV2TaskHelper = new TaskQueueActivityHelper(
			this);

	private FeedSupportCompat mFeedSupportCompat;
	
	private StatsManager mStatsManager;

	/**
	 * Shared error listener: any failed model load shows the offline warning and offline playback
	 * controls.
	 */
	private OnErrorListener mOnErrorListener = new OnErrorListener() {
		@Override
		public void onError(ModelProviderException exception) {
			showOffline();
		}
	};

	/**
	 * Shared by the schedule, promotions, most popular, audio clips and brand-episodes fragments
	 * so every pick goes through onEpisodeSelected.
	 */
	private OnEpisodeSelectedListener mOnEpisodeSelectedListener = new OnEpisodeSelectedListener() {
		@Override
		public void onEpisodeSelected(String episodeId, String title, Date comingUp) {
			ProgrammePageTabPagerActivity.this.onEpisodeSelected(episodeId, title, comingUp);
		}
	};

	private ProgrammesFragment.OnShowPreviousEpisodesListener mOnShowPreviousEpisodesListener = new ProgrammesFragment.OnShowPreviousEpisodesListener() {
		@Override
		public void showPreviousEpisodes() {
			Intent intent = new Intent(ProgrammePageTabPagerActivity.this,
					PreviousEpisodesActivity.class);
			// putParcelableArrayListExtra needs an ArrayList, so the list is copied; a null list
			// stays null.
			intent.putParcelableArrayListExtra("episodes",
					(mPreviousEpisodes == null) ? null
							: new ArrayList<Episode>(mPreviousEpisodes));
			intent.putExtra("tlecId", mTlecId);
			intent.putExtra("stationId", mStationId);
			// The chosen episode comes back through onActivityResult with
			// RESULT_REQUEST_CODE_PREVIOUS_EPISODE.
			startActivityForResult(intent, RESULT_REQUEST_CODE_PREVIOUS_EPISODE);
		}
	};

	private ProgrammesFragment.OnShowTracklistListener mOnShowTracklistLisener = new ProgrammesFragment.OnShowTracklistListener() {
		@Override
		public void showTracklist() {
			onShowTracklist();
		}
	};

	private OnCategorySelectedListener mOnCategorySelectedListener = new OnCategorySelectedListener() {
		@Override
		public void onCategorySelected(Category category,
				boolean forceShowEpisodes) {
			ProgrammePageTabPagerActivity.this.onCategorySelected(category,
					forceShowEpisodes);
		}
	};

	private ProgrammeBoundaryHelper.OnProgrammeChangedListener mOnProgrammeChangedListener = new ProgrammeBoundaryHelper.OnProgrammeChangedListener() {
		@Override
		public void onProgrammeChanged() {
			ProgrammePageTabPagerActivity.this.onProgrammeChanged();
		}
	};

	private BbcIdSignin mBbcIdSignin;

	/**
	 * Given to the ProgrammesFragment; each add or delete goes to the favourites service if bound
	 * and is tracked either way.
	 */
	private FavouritesEventListenerAdapter mFavouritesListener = new FavouritesEventListenerAdapter() {
		@Override
		public void onAddRequested(String id) {
			addFavourite(id);
			trackAddToFavourites();
		}
		
		@Override
		public void onDeleteRequested(String id) {
			deleteFavourite(id);
			trackDeleteFromFavourites();
		}
	};

	/**
	 * Every callback compares the record id with the current episode's container id, so responses
	 * for an episode no longer shown leave the button alone.
	 */
	private FavouriteResponseListenerAdapter mFavouriteResponseListener = new FavouriteResponseListenerAdapter(){
		@Override 
		public void onFavouriteSuccess(String recordId, FavouritesApi.ResponseType responseType) {
			// A successful ADD sets the button to favourite (true), and a successful DELETE sets
			// it to not favourite (false).
			if (hasEpisode() && isSameRecordId(recordId)){
				switch (responseType) {
				case ADD:
					// Update the button to say yes to favourites
					if (mProgrammesFragment != null){
						mProgrammesFragment.updateButton(true);
					} 
					break;
				case DELETE:
					if (mProgrammesFragment != null){
						// Update the button to say we're not a favourite
						mProgrammesFragment.updateButton(false);
					}
					break;
				default:
					break;
				}
			}
		}

		@Override 
		public void onFavouriteFailed(String recordId, FavouritesApi.ResponseType responseType) {
			// Failures put the button into the matching error state for add or delete.
			if (hasEpisode() && isSameRecordId(recordId)){
				switch (responseType) {
				case ADD:
					// Update the button to say something went wrong
					if (mProgrammesFragment != null){
						mProgrammesFragment.updateButton(FavouriteButtonState.ERROR_ADD);
					}

					break;
				case DELETE:
					if (mProgrammesFragment != null){
						// Update the button to say something went wrong
						mProgrammesFragment.updateButton(FavouriteButtonState.ERROR_DELETE);
					}

				default:
					break;
				}
			}

		}

		@Override 
		public void onFavouriteUnauthorised(String recordId, FavouritesApi.ResponseType responseType) {
			// The fragment is told which operation was refused (true for add, false for delete)
			// before the button shows the error state.
			if (hasEpisode() && isSameRecordId(recordId)){

				switch (responseType) {
				case ADD:
					if (mProgrammesFragment != null){
						mProgrammesFragment.onFavouriteUnauthorised(recordId, true);
						mProgrammesFragment.updateButton(FavouriteButtonState.ERROR_ADD);
					}

					break;
				case DELETE:
					if (mProgrammesFragment != null){
						mProgrammesFragment.onFavouriteUnauthorised(recordId, false);
						mProgrammesFragment.updateButton(FavouriteButtonState.ERROR_DELETE);
					}

				default:
					break;
				}
			}
		}

		@Override 
		public void onFavouriteGet(String recordId, Boolean favouriteAdded) {
			if (mProgrammesFragment != null){
				if (isSameRecordId(recordId)){
					mProgrammesFragment.updateButton(favouriteAdded);
				}
			}

		}
	};

	private boolean mEpisodesInNewActivity = true;
	
	/**
	 * The page name is the simulcast page string formatted with the station id, the same name used
	 * for page views in onResume.
	 */
	private void trackDeleteFromFavourites() {
		mStatsManager.trackUserAction(getString(R.string.radio_simulcast_page, mStationId),
				getString(R.string.action_click),
				getString(R.string.click_delete_favourites));
	}

	/**
	 * Requires mEpisode to be set. Null titles are sent as empty strings in the params map.
	 */
	private void trackAddToFavourites() {
		String brandTitle = mEpisode.getBrandTitle();
		String seriesTitle = mEpisode.getSeriesTitle();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(getString(R.string.event_master_brand), mStationId);
		params.put(getString(R.string.brand_title), (brandTitle == null) ? "" : brandTitle);
		params.put(getString(R.string.series_title), (seriesTitle == null) ? "" : seriesTitle);
		
		// Non-empty titles gain a leading dot for the action string, so brand "Foo" becomes
		// ".Foo"; an empty string stays empty and null stays null.
		brandTitle = (brandTitle != null && brandTitle.length() > 0) ? "." + brandTitle : brandTitle;
		seriesTitle = (seriesTitle != null && seriesTitle.length() > 0) ? "." + seriesTitle : seriesTitle;
		String action = getString(R.string.click_add_favourites, mEpisode.getMasterbrand(), brandTitle, seriesTitle);
		mStatsManager.trackUserAction(getString(R.string.radio_simulcast_page, mStationId),
				getString(R.string.action_click), action);
	}
	
	/**
	 * False when there is no episode or it has no container id; otherwise compares the container
	 * id with the response's record id.
	 */
	private boolean isSameRecordId(String recordId){
		return hasEpisode() ? ((mEpisode.getTopLevelContainerId() != null) ? mEpisode.getTopLevelContainerId().equals(recordId): false) : false;
	}

	/**
	 * Requests are dropped without notice while the favourites service is unbound.
	 */
	public void addFavourite(String id) {
		if (mFavouritesService != null){
			mFavouritesService.addFavourite(id);
		} 
	}

	public void getFavourite(String id) {
		if (mFavouritesService != null){
			mFavouritesService.getFavourite(id);
		} 
	}

	public void deleteFavourite(String id) {
		if (mFavouritesService != null){
			mFavouritesService.deleteFavourite(id);
		} 
	}

	/**
	 * Exposes the captured fragment for tests.
	 */
	public ProgrammesFragment getProgrammeFragmentForTest() {
		return mProgrammesFragment;
	}

	@Override
	protected void setupTabs() {
		Bundle categoriesParams = getStationIdFragmentParams();
		addTab(new TabsAdapter.ScrollableTab(getResources().getString(
				R.string.categories), CategoriesFragment.class), categoriesParams);
		addTab(new TabsAdapter.ScrollableTab(getResources().getString(
				R.string.live), ProgrammesFragment.class),
				getProgrammesFragmentParams());
		addTab(new TabsAdapter.ScrollableTab(getResources().getString(
				R.string.schedule), ScheduleFragment.class), null);

		// Keeps one page on each side of the current page alive in the pager.
		mViewPager.setOffscreenPageLimit(1);

		if (mTabId != null) {
			setDefaultTab(mTabId);
		} else {
			setDefaultTab(getResources().getString(R.string.live));
		}
	}

	/**
	 * Shows the playlister navigation hint once: the preference flag is committed first, then an
	 * overlay arrow is drawn from the added track's on-screen rect to the nav button's rect.
	 */
	protected void onPlaylisterTrackSuccessfullyAdded(Rect sourceViewRect) {
		if (sourceViewRect != null){
			Prefs prefs = new Prefs(this);
			if (!prefs.playlisterNavHintShown()){
				prefs.edit().setPlaylistNavHintShown(true).commit();
				View contentView = findViewById(android.R.id.content);
				if (contentView != null){
					View nav = findViewById(R.id.action_bar_nav_button);
					if (nav != null){
						Rect endingRect = new Rect();
						nav.getGlobalVisibleRect(endingRect);
						mPlaylisterHintOverlay = new PlaylisterHintOverlay(this, sourceViewRect, endingRect, ArrowHintView.Orientation.ORIENTATION_VERTICAL);
						mPlaylisterHintOverlay.showAtLocation(nav, Gravity.TOP | Gravity.LEFT, 0, 0);
						mPlaylisterHintOverlay.setOnDismissListener(new PopupWindow.OnDismissListener(){
							@Override
							public void onDismiss() {
								// Clearing the field on dismiss lets onBackPressed and onDestroy
								// tell whether the overlay is still showing.
								mPlaylisterHintOverlay = null;	
							}
						});
						
						mPlaylisterHintOverlay.setOnPlaylisterLaunchRequestedListener(new PlaylisterHintOverlay.OnPlaylisterLaunchRequestedListener(){
							@Override
							public void onPlaylisterLaunchRequested() {
								launchTopLevelActivity(PlaylisterActivity.class);
									
							}
						});
					}
				}
			}
		}
	}
	
	@Override
	public void onBackPressed(){
		if (mPlaylisterHintOverlay != null){
			mPlaylisterHintOverlay.dismiss();
			mPlaylisterHintOverlay = null;
		} else {
			super.onBackPressed();
		}
		
	}

	/**
	 * Hands every station whose id matches mStationId to the fragment; nothing happens until both
	 * the id and the fragment exist.
	 */
	public void receivedStations(List<Station> stations) {
		if (mStationId != null && mProgrammesFragment != null) {
			for (Station s : stations) {
				if (mStationId.equals(s.getId())) {
					mProgrammesFragment.setStation(s);
				}
			}
		}
	}

	/**
	 * A leaf category (null or empty narrower list), or a forced request, opens the episode list;
	 * otherwise a category activity opens with the subcategories.
	 */
	protected void onCategorySelected(Category category, boolean forceShowEpisodes) {
		ArrayList<Category> subcategories = category.getNarrower();
		if (forceShowEpisodes || (subcategories == null || subcategories.size() == 0)) {
			StationCategoriesEpisodeListActivity.launchStationCategoryEpisodeListActivty(this, mStationId, category);
		} else {
			StationCategoriesActivity.launchStationCategoryActivity(this,
					mStationId, category.getTitle(), category, subcategories);
		}
	}

	/**
	 * Called by the boundary helper when the live programme changes; shows the spinner and reloads
	 * now/next to find the new current episode.
	 */
	protected void onProgrammeChanged() {
		if (mProgrammesFragment != null) {
			// Display spinner now that search is starting
			mProgrammesFragment.setLoadingState();
		}
		queueEpisodeLoadTask();
	}
	
	/**
	 * Removes from a copy while iterating the original, which avoids modifying the list being
	 * looped over; a null input returns null.
	 */
	private List<Promotion> filterOutVideoClips(List<Promotion> promotions) {
			// Filter out any video items if we are on a non-arm device
			List<Promotion> promotionsCopy = (promotions == null) ? null : new ArrayList<Promotion>(promotions);
			if (promotions != null){
				for (Promotion p : promotions) {
					if (p.getPromotionType() == Promotion.PromotionType.VIDEO_CLIP) {
						promotionsCopy.remove(p);
					}
				}
			}
			return promotionsCopy;
	}
	
	/**
	 * Drops video clips on non-ARM devices, then keeps at most six: for example, nine promotions
	 * with two videos on non-ARM give seven, cut to the first six.
	 */
	public void onPromotionsReceived(List<Promotion> promotionsList) {
		if (!SystemUtils.isArm()) {
			promotionsList = filterOutVideoClips(promotionsList);
		}
		if(promotionsList.size() > 6){
			promotionsList = promotionsList.subList(0, 6);
		}
		// subList returns a view rather than an ArrayList, so it is copied for
		// putParcelableArrayList.
		ArrayList<Promotion> promotions = (promotionsList instanceof ArrayList) ? (ArrayList<Promotion>) promotionsList : new ArrayList<Promotion>(promotionsList);
		// The featured tab is added only when at least one promotion remains.
		if (promotions != null && promotions.size() > 0) {
			Bundle extras = new Bundle();
			extras.putString("stationId", mStationId);
			extras.putParcelableArrayList("promotions", promotions);
			addTabIfNotAlreadyPresent(R.string.featured, PromotionsFragment.class, extras);
		}
	}

	/**
	 * Tabs are keyed by their title string, so repeated resumes do not add duplicate tabs.
	 */
	private void addTabIfNotAlreadyPresent(int tabNameResourceId, Class<?> klazz, Bundle extras) {
		if (!hasTab(getResources().getString(tabNameResourceId))) {
			// Add a scrollable tab for the fragment
			addTab(new TabsAdapter.ScrollableTab(getResources().getString(
					tabNameResourceId), klazz), extras);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Service access and extras are set up before super.onCreate so that tab setup and
		// bound-service callbacks find the station and episode ids.
		mFeedSupportCompat = ServiceAccessorCompat.fromContext(this);

		retrieveExtras(savedInstanceState);

		mPlaylisterAddServiceHelper = new PlaylisterAddQueueServiceHelper(){
			@Override
			protected void onServiceBound(PlaylisterAddQueueService service) {
				onPlaylisterAddQueueServiceBound(service);
			}

			@Override
			protected void onServiceUnBound() {
				onPlaylisterAddQueueServiceUnBound();
			}
		};
		mPlaylisterAddServiceHelper.bind(this);

		mFavouritesServiceHelper = new FavouritesServiceHelper(){
			@Override 
			protected void onServiceBound(FavouritesService service){
				onFavouritesServiceBound(service);
			}

			@Override
			protected void onServiceUnBound() {
				onFavouritesServiceUnBound();
			}
		};
		mFavouritesServiceHelper.bind(this);

		super.onCreate(savedInstanceState);

		mV2TaskHelper.onCreate();
		mOfflineWarningView = OfflineWarningView.fromActivity(this);

		// When no default tab index was chosen (-1), the index saved under "currentTab" by onPause
		// is restored; a stored value below zero leaves the tab as it is.
		if (mDefaultTabIndex == -1) {
			mDefaultTabIndex = getSharedPreferences("tabState", MODE_PRIVATE)
					.getInt("currentTab", mDefaultTabIndex);
			if (mDefaultTabIndex >= 0) {
				getTabHost().setCurrentTab(mDefaultTabIndex);
			}
		}

		// The episode title replaces the live tab title only when the programme tab is the one
		// showing.
		if (mEpisodeTitle != null) {
			if (getTabHost().getCurrentTab() == PROGRAMME_TAB_INDEX) {
				setProgrammePageTabTitle(mEpisodeTitle);
			}
		}

		// The tab strip text and indicator are both white, and a relayout is requested so the
		// change is drawn.
		int white = getResources().getColor(R.color.white);
		mPagerTabStrip.setTextColor(white);
		mPagerTabStrip.setTabIndicatorColor(white);
		mPagerTabStrip.requestLayout();
		
		mStatsManager = StatsManager.getInstance(getApplicationContext());
	}

	private void onFavouritesServiceUnBound() {
		// Detaches the response listener before dropping the reference, so the service holds no
		// listener from this activity.
		mFavouritesService.removeResponseListener(mFavouriteResponseListener);
		mFavouritesService = null;
	}

	private void onFavouritesServiceBound(FavouritesService service) {
		mFavouritesService = service;
		mFavouritesService.addResponseListener(mFavouriteResponseListener);
		// The button is refreshed because a favourite lookup may have been held back while the
		// service was unbound.
		setUpFavouriteButton();
	}

	/**
	 * The fragment gets the service at once if attached; otherwise onProgrammesFragmentAttached
	 * passes it on later.
	 */
	protected void onPlaylisterAddQueueServiceBound(PlaylisterAddQueueService service) {
		mPlaylisterAddService = service;
		mPlaylisterAddService.addResponseListener(mOnPlaylisterTrackAddedListener);

		if (mProgrammesFragment != null) {
			mProgrammesFragment.onPlaylisterAddServiceBound(mPlaylisterAddService);
		}
	}
	
	protected void onPlaylisterAddQueueServiceUnBound() {
		mPlaylisterAddService.removeResponseListener(mOnPlaylisterTrackAddedListener);
		mPlaylisterAddService = null;
		if (mProgrammesFragment != null) {
			mProgrammesFragment.onPlaylisterAddServiceUnBound();
		}
	}

	@Override
	protected void onDestroy() {
		mPlaylisterAddServiceHelper.unbind(this);
		if (mPlaylisterAddService != null){
			mPlaylisterAddService.removeResponseListener(mOnPlaylisterTrackAddedListener);
		}

		if (mPlaylisterHintOverlay != null){
			mPlaylisterHintOverlay.dismiss();
			mPlaylisterHintOverlay = null;
		}

		mFavouritesServiceHelper.unbind(this);
		if (mFavouritesService != null) {
			mFavouritesService.removeResponseListener(mFavouriteResponseListener);
		}

		super.onDestroy();

		mV2TaskHelper.onDestroy();
	}

	/**
	 * Marks the tracklist as available only when it is non-empty; an empty list leaves the
	 * fragment flag untouched.
	 */
	public void onTracklistReceived(TrackList tracks) {
		mTracklist = Tracklist.SegmentEvent
				.convertTrackListToSegmentEventList(tracks);
		if (mTracklist.size() > 0 && mProgrammesFragment != null) {
			mProgrammesFragment.setTracklistAvailable(true);
		}
	}

	/**
	 * TracklistActivity is passed only the station and episode ids, not the list already loaded.
	 */
	protected void onShowTracklist() {
		Intent i = new Intent(this, TracklistActivity.class);
		i.putExtra("stationId", mStationId);
		i.putExtra("episodeId", mEpisodeId);
		startActivity(i);
	}

	public void onPodcastReceived(List<Podcast> podcasts) {
		if (mProgrammesFragment != null) {
			mProgrammesFragment.setPodcasts(podcasts);
		}
	}

	private Bundle getProgrammesFragmentParams() {
		Bundle params = new Bundle();
		params.putString("episodeId", mEpisodeId);
		params.putString("stationId", mStationId);
		return params;
	}

	private Bundle getStationIdFragmentParams() {
		Bundle params = new Bundle();
		params.putString("stationId", mStationId);
		return params;
	}

	/**
	 * Writes the same keys that retrieveExtras reads, so recreation restores the station, episode,
	 * title, tab and coming-up date.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("stationId", mStationId);
		outState.putString("episodeId", mEpisodeId);
		outState.putString("episodeTitle", mEpisodeTitle);
		outState.putString("tabId", mTabId);
		outState.putSerializable("coming_up_date", mComingUpDate);
	}

	/**
	 * Saved state takes precedence over the launch intent's extras.
	 */
	private void retrieveExtras(Bundle savedInstanceState) {
		Bundle extras = (savedInstanceState != null) ? savedInstanceState
				: getIntent().getExtras();
		mStationId = extras.getString("stationId");
		mEpisodeId = extras.getString("episodeId");
		mEpisodeTitle = extras.getString("episodeTitle");
		mTabId = extras.getString("tabId");
		mComingUpDate = (Date) extras.getSerializable("coming_up_date");
	}

	private void onNavBarLogoReceived(Drawable image) {
		getActionBarHelper().setStationLogoInActionBar(image, this);
	}

	public void onActionBarBackgroundReceived(Drawable image) {
		getActionBarHelper().setBackground(image);
	}

	public void onScrollableTabBackgroundReceived(Drawable image) {
		getPagerTabStrip().setBackgroundDrawable(image);
	}

	/**
	 * Always returns true, so every call it guards runs unconditionally.
	 */
	private boolean setupComplete() {
		return true;
	}

	/**
	 * Runs on every resume. It queues the logo and background image loads, then picks how to fill
	 * the programme tab.
	 */
	private void initialiseTopLevelComponents() {
		getTaskQueueHandler().addTask(new GetNavBarLogoTask(mStationId));
		getTaskQueueHandler().addTask(
				new GetScrollableTabBackgroundTask(mStationId));
		getTaskQueueHandler().addTask(
				new GetActionBarBackgroundTask(mStationId));

		// No episode id, or a live episode past its end, means the current episode must be found
		// from now/next; a known id not yet loaded is fetched directly; a loaded live episode only
		// restarts the boundary helper that onPause stopped.
		if (mEpisodeId == null || getLiveEpisodeFinished()) {
			if (mProgrammesFragment != null) {
				// Display spinner now that search is starting
				mProgrammesFragment.setLoadingState();
			}
			queueEpisodeLoadTask();
		} else if (mEpisodeId != null
				&& mEpisode == null) {
			startEpisodeAndNowNextLoadForDisplay();
		} else if (mEpisodeTense == EpisodeTimePeriod.LIVE) {
			startProgrammeBoundaryHelper();
		}

		// The clip tabs are added in the promotions callback, after the featured tab, so the
		// featured tab comes first when promotions exist: featured, most popular, video clips (ARM
		// only), audio clips.
		if (!hasTab(getResources().getString(R.string.featured))) {
			ModelLoaderTask<List<Promotion>> task = mFeedSupportCompat
					.getModelServices().getPromotionServices()
					.createFeaturedForStationTask(mStationId);
			task.setOnErrorListener(mOnErrorListener);
			task.setOnModelLoadedListener(new OnModelLoadedListener<List<Promotion>>(){
				@Override
				public void onModelLoaded(List<Promotion> promotions) {
					if (promotions != null) {
						onPromotionsReceived(promotions);
					}
					addTabIfNotAlreadyPresent(R.string.most_popular, MostPopularFragment.class, getStationIdFragmentParams());
					if (SystemUtils.isArm()) {
						addTabIfNotAlreadyPresent(R.string.video_clips, VideoClipsFragment.class, getStationIdFragmentParams());
					}
					addTabIfNotAlreadyPresent(R.string.audio_clips, AudioClipsFragment.class, getStationIdFragmentParams());
				}

			});
			task.setValidityChecker(new ValidityChecker() {
				
				@Override
				public boolean isValid() {
					return mStationId != null && mStationId.equals(mStationId);
				}
			});
			task.enqueue(mV2TaskHelper.getTaskQueue());
		}

		// The station list goes to receivedStations, which passes this station to the programme
		// fragment.
		getTaskQueueHandler().addTask(new GetStationsTask());
	}

	/**
	 * Only when the player service is bound; the station list is queued at the front so the icon
	 * state is settled early, and it is also re-run from onPlayerServiceBound.
	 */
	private void updateNowPlayingIconState() {
		// If the playing data source uniqueIdentifier does not match the
		// station's outletId
		// then show the now playing icon.
		if (mStationId != null
				&& getPlayerService() != null) {
		
			GetStationsTaskBase task = new GetStationsTaskBase(0) {
				@Override
				protected void onStationsReceived(List<Station> stations) {
					if (stations != null) {
						mStations = stations;
						determineNowPlayingIconState();
					}
				}
			};
			getTaskQueueHandler().addTaskAtFront(task);
		}
	}

	@Override
	protected boolean shouldShowNowPlayingIcon() {
		boolean extraDisplayCriteria = false;
		if (mStations != null) {
			for (Station aStation : mStations) {
				if (mStationId != null && mStationId.equals(aStation.getId())) {
					String stationOutletId = aStation.getOutletId();
					if (!stationOutletIdMatchesDataSource(stationOutletId)) {
						if (getPlayerService().isPlaying()) {
							extraDisplayCriteria = true;
						}
					}
					break;
				}
			}
		}
		return super.shouldShowNowPlayingIcon() && extraDisplayCriteria;
	}

	/**
	 * False if any part is missing; otherwise compares the station outlet id with the playing data
	 * source's unique identifier.
	 */
	private boolean stationOutletIdMatchesDataSource(String stationOutletId) {
		return getPlayerService() != null
				&& getPlayerService().getDataSource() != null
				&& stationOutletId != null
				&& stationOutletId.equals(getPlayerService().getDataSource()
						.getUniqueIdentifier());
	}

	/**
	 * True only for a LIVE episode with a known end: with an end time of 1000 ms and a clock
	 * reading of 1001 ms, the result is true.
	 */
	private boolean getLiveEpisodeFinished() {
		boolean liveEpisodeFinished = false;
		if(mEpisodeTense == EpisodeTimePeriod.LIVE && mLiveEpisodeFinishTime != INVALID_TIME) {
			long timeNow = System.currentTimeMillis();
			if(timeNow > mLiveEpisodeFinishTime) {
				liveEpisodeFinished = true;
			} else {
				liveEpisodeFinished = false;
			}
		}
		return liveEpisodeFinished;
	}

	/**
	 * Created lazily with this activity's task queue; stopProgrammeBoundaryHelper nulls it, so
	 * each resume builds a fresh one.
	 */
	private void startProgrammeBoundaryHelper() {
		if (mProgrammeBoundaryHelper == null) {
			mProgrammeBoundaryHelper = new ProgrammeBoundaryHelper(
					mV2TaskHelper.getTaskQueue(), mFeedSupportCompat
							.getModelServices().getBroadcastServices());
			mProgrammeBoundaryHelper
					.setOnProgrammeChangedListener(mOnProgrammeChangedListener);
		}
		mProgrammeBoundaryHelper.start(mStationId);
	}

	/**
	 * Hides the previous load's warning, then asks now/next for this station; the result decides
	 * between off-air and the current episode.
	 */
	private void queueEpisodeLoadTask() {
		mOfflineWarningView.hide(mEpisodeLoadFailedHandle);

		BroadcastServicesCompat broadcastServices = mFeedSupportCompat
				.getModelServices().getBroadcastServices();
		ModelLoaderTask<NowNext> task = broadcastServices
				.createNowNextTaskWithEpisodes(mStationId);
		task.setOnErrorListener(mOnErrorListener);
		task.setOnModelLoadedListener(new OnModelLoadedListener<NowNext>(){
			@Override
			public void onModelLoaded(NowNext nowNext) {
				onNowNextLoadedForEpisodeLoadTask(nowNext);
			}
		});
		task.enqueue(mV2TaskHelper.getTaskQueue());
	}

	/**
	 * With no current episode the schedule tab is shown and the page goes off-air; otherwise the
	 * episode is fetched at the front of the queue and paired with this same now/next, so it comes
	 * out as LIVE.
	 */
	private void onNowNextLoadedForEpisodeLoadTask(NowNext nowNext) {
		mNowNext = nowNext;
		if (mNowNext != null) {
			mEpisodeId = mNowNext.getNowEpisodeId();
			if (mEpisodeId == null) {
				setTab(SCHEDULE_TAB_INDEX);
				setCurrentEpisodeOffAir();
			} else {
				ProgrammeServicesCompat programmeServices = getV2ProgrammeServices();
				ModelLoaderTask<Episode> task = programmeServices
						.createEpisodeTask(mEpisodeId);
				task.setOnErrorListener(mOnErrorListener);
				task.setOnModelLoadedListener(new OnModelLoadedListener<Episode>() {
					@Override
					public void onModelLoaded(Episode episode) {
						if (episode != null) {
							setCurrentEpisode(episode, mNowNext);
						}
					}
				});
				task.enqueueAtFront(mV2TaskHelper.getTaskQueue());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mFromOnStart = true;
	}

	@Override
	protected void onResume() {
		// Listeners removed in onPause are re-added here. The page view is tracked after
		// super.onResume, and only when the resume follows onStart.
		updateNowPlayingIconState();
		if (setupComplete()) {
			initialiseTopLevelComponents();
		} 

		if (mPlaylisterAddService != null){
			mPlaylisterAddService.addResponseListener(mOnPlaylisterTrackAddedListener);
		}

		if (mFavouritesService != null) {
			mFavouritesService.addResponseListener(mFavouriteResponseListener);
		}

		super.onResume();
		
		if (mFromOnStart) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(getString(R.string.event_master_brand), mStationId);
			mStatsManager.trackView(getString(R.string.radio_simulcast_page, mStationId), params);
		}
		
		mFromOnStart = false;
	}

	@Override
	protected void onPause() {
		// Stops the boundary helper and saves the current tab index to the "tabState" preferences,
		// which onCreate reads back when no default tab was chosen.
		super.onPause();

		if (mPlaylisterAddService != null){
			mPlaylisterAddService.removeResponseListener(mOnPlaylisterTrackAddedListener);
		}

		if (mFavouritesService != null) {
			mFavouritesService.removeResponseListener(mFavouriteResponseListener);
		}

		stopProgrammeBoundaryHelper();

		// Store current tab's index for start-up restore
		getSharedPreferences("tabState", MODE_PRIVATE).edit()
				.putInt("currentTab", getTabHost().getCurrentTab()).commit();
	}

	/**
	 * Nulled after stopping so startProgrammeBoundaryHelper creates a new helper next time.
	 */
	private void stopProgrammeBoundaryHelper() {
		if (mProgrammeBoundaryHelper != null) {
			mProgrammeBoundaryHelper.stop();
			mProgrammeBoundaryHelper = null;
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

		if (fragment instanceof ProgrammesFragment) {
			onProgrammesFragmentAttached((ProgrammesFragment) fragment);
		} else if (fragment instanceof ScheduleFragment) {
			onScheduleFragmentAttached((ScheduleFragment) fragment);
		} else if (fragment instanceof CategoriesFragmentBase) {
			onCategoriesFragmentAttached((CategoriesFragmentBase) fragment);
		} else if (fragment instanceof EpisodesForBrandFragment) {
			onEpisodesForBrandFragmentAttached((EpisodesForBrandFragment) fragment);
		} else if (fragment instanceof VideoClipsFragment) {
			onVideoClipsFragmentAttached((VideoClipsFragment) fragment);
		} else if (fragment instanceof AudioClipsFragment) {
			onAudioClipsFragmentAttached((AudioClipsFragment) fragment);
		} else if (fragment instanceof PromotionsFragment) {
			onPromotionsFragmentAttached((PromotionsFragment) fragment);
		} else if (fragment instanceof MostPopularFragment) {
		    onMostPopularFragmentAttached((MostPopularFragment) fragment);
		}
	}

	private void onMostPopularFragmentAttached(
			MostPopularFragment mostPopularFragment) {
		mostPopularFragment.setOnEpisodeSelectedListener(mOnEpisodeSelectedListener);
		mostPopularFragment.setTaskHandler(getTaskQueueHandler());
	}

	private void onPromotionsFragmentAttached(
			PromotionsFragment promotionsFragment) {
		promotionsFragment.setOnEpisodeSelectedListener(mOnEpisodeSelectedListener);
		promotionsFragment.setTaskHandler(getTaskQueueHandler());
	}

	private void onVideoClipsFragmentAttached(VideoClipsFragment videoClipsFragment) {
		videoClipsFragment.setTaskHandler(getTaskQueueHandler());
	}

	private void onAudioClipsFragmentAttached(AudioClipsFragment audioClipsFragment) {
		audioClipsFragment.setTaskHandler(getTaskQueueHandler());
		audioClipsFragment.setOnEpisodeSelectedListener(mOnEpisodeSelectedListener);
	}

	private void onEpisodesForBrandFragmentAttached(
			EpisodesForBrandFragment fragment) {
		fragment.setOnEpisodeSelectedListener(mOnEpisodeSelectedListener);
		fragment.setOnBrandSelectedListener(new EpisodesForBrandFragment.OnBrandSelectedListener() {
			@Override
			public void onBrandSelected(String brand) {
				setCategoriesPageTabTitle(brand);
			}
		});
		fragment.setTaskHandler(getTaskQueueHandler());
	}

	private void onCategoriesFragmentAttached(CategoriesFragmentBase fragment) {
		fragment.setOnCategorySelectedListener(mOnCategorySelectedListener);
		fragment.setTaskHandler(getTaskQueueHandler());
	}

	private void onScheduleFragmentAttached(ScheduleFragment scheduleFragment) {
		scheduleFragment.setOnEpisodeSelectedListener(mOnEpisodeSelectedListener);
		scheduleFragment.setStationId(mStationId);
		scheduleFragment.setTaskHandler(getTaskQueueHandler());
	}

	/**
	 * The fragment may attach after data has already arrived, for example on recreation, so the
	 * episode or off-air state, the availability flags, the playlister service and the sign-in
	 * identity are replayed to it.
	 */
	public void onProgrammesFragmentAttached(ProgrammesFragment fragment) {
		mProgrammesFragment = fragment;
		mProgrammesFragment.setTaskHandler(getTaskQueueHandler());
		if (hasEpisode()) {
			setCurrentEpisode(mEpisode, mBroadcast, mEpisodeTense, mLiveEpisodeFinishTime);
		} else if (mOffAir) {
			setCurrentEpisodeOffAir();
		}
		mProgrammesFragment.setOnShowPreviousEpisodesListener(mOnShowPreviousEpisodesListener);
		mProgrammesFragment.setOnShowTracklistListener(mOnShowTracklistLisener);

		mProgrammesFragment.setTracklistAvailable(mTracklist != null && mTracklist.size() > 0);
		mProgrammesFragment.setPreviousEpisodesAvailable(mPreviousEpisodes != null && mPreviousEpisodes.size() > 0);
		mProgrammesFragment.setFavouritesEventListener(mFavouritesListener);

		if (mPlaylisterAddService != null){
			mProgrammesFragment.onPlaylisterAddServiceBound(mPlaylisterAddService);
		}

		// Cleared only after its availability has been pushed to the fragment above.
		mTracklist = null;
		BBCiD bbcId = getBbciD();
		if (bbcId != null) {
			mProgrammesFragment.setBbcId(bbcId);
		}
		// Reset so the new fragment's favourite button triggers a fresh lookup.
		mRequestedFavourite = false;
		setUpFavouriteButton();
	}

	/**
	 * mEpisodesInNewActivity is set to true and is not changed in this class. That branch returns
	 * to the programme tab when the current episode is picked with the live tab's title, and
	 * otherwise opens EpisodeActivity.
	 */
	protected void onEpisodeSelected(final String episodeId, final String title, Date comingUp) {
		if (mEpisodesInNewActivity) {
			// If already on Now Playing episode then switch back to station page
			if (episodeId.equals(mEpisodeId) && getResources().getString(R.string.live).equals(title)) {
				setTab(PROGRAMME_TAB_INDEX);
			} else {
				// Otherwise open Episode Page activity for viewing
				// programme/episode details
				Intent i = new Intent(getApplicationContext(), EpisodeActivity.class);
				i.putExtra("stationId", mStationId);
				i.putExtra("station_branded", true);
				i.putExtra("episodeId", episodeId);
				i.putExtra("episodeTitle", title);
				if (comingUp != null) {
					i.putExtra("coming_up_date", comingUp);
				}
				// REORDER_TO_FRONT brings an existing EpisodeActivity forward rather than stacking
				// a new one.
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
			}
		} else {
			Log.d(TAG, "Posting runnable to set fragment loading");
			// The tab switch and spinner are posted to the handler, while the state reset below
			// happens at once, so loadRequired accepts results only for the new id.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setTab(PROGRAMME_TAB_INDEX);
					Log.d(TAG, "Setting fragment loading");
					mProgrammesFragment.setLoadingState();
					setProgrammePageTabTitle(title);
				}
			});

			mComingUpDate = comingUp;
			mBroadcast = null;
			mEpisodeId = episodeId;
			mEpisode = null;
			mNowNext = null;
			mOffAir = false;

			startEpisodeAndNowNextLoadForDisplay();
		}
	}

	/**
	 * Hides the warning left by a previous failed load before starting a new one.
	 */
	private void startEpisodeAndNowNextLoadForDisplay() {
		mOfflineWarningView.hide(mEpisodeLoadFailedHandle);

		loadEpisodeForDisplay();
	}

	/**
	 * Fetches the episode, then now/next; loadRequired at each step drops stale results if another
	 * episode was picked meanwhile or an episode was already set.
	 */
	private void loadEpisodeForDisplay() {
		ProgrammeServicesCompat programmeServices = mFeedSupportCompat
				.getModelServices().getProgrammeServices();
		ModelLoaderTask<Episode> task = programmeServices.createEpisodeTask(mEpisodeId);
		task.setOnModelLoadedListener(new OnModelLoadedListener<Episode>() {
			@Override
			public void onModelLoaded(final Episode epiosde) {
				if (loadRequired(epiosde.getId())) {
					loadNowNextForEpisodeDisplay(epiosde);
				}
			}
		});
		task.setOnErrorListener(mOnErrorListener);
		task.enqueue(mV2TaskHelper.getTaskQueue());
	}

	/**
	 * Queued at the front so the now/next result follows the episode without waiting behind other
	 * tasks.
	 */
	private void loadNowNextForEpisodeDisplay(final Episode episode) {
		BroadcastServicesCompat broadcastServices = mFeedSupportCompat
				.getModelServices().getBroadcastServices();
		ModelLoaderTask<NowNext> task = broadcastServices
				.createNowNextTaskWithEpisodes(mStationId);
		task.setOnModelLoadedListener(new OnModelLoadedListener<NowNext>() {
			@Override
			public void onModelLoaded(final NowNext nowNext) {
				if (loadRequired(episode.getId())) {
					setCurrentEpisode(episode, nowNext);
				}
			}
		});
		task.setOnErrorListener(mOnErrorListener);
		task.enqueueAtFront(mV2TaskHelper.getTaskQueue());
	}

	/**
	 * For example, if "a" was requested and the user then picked "b", mEpisodeId is "b", so the
	 * result for "a" returns false and is dropped.
	 */
	public boolean loadRequired(String episodeId) {
		return episodeId.equals(getCurrentEpisodeId())
				&& getCurrentEpisode() == null;
	}

	private Episode getCurrentEpisode() {
		return mEpisode;
	}

	public void setCategoriesPageTabTitle(String title) {
		setTabTitle(CATEGORIES_TAB_INDEX, title);
	}

	private void setProgrammePageTabTitle(String title) {
		setTabTitle(PROGRAMME_TAB_INDEX, title);
	}

	/**
	 * Posted to the handler so the adapter update and relayout run on the handler's thread after
	 * the current work.
	 */
	public void setTabTitle(final int tabNumber, final String title) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mTabsAdapter.setPageTitle(tabNumber, title);
				mTabsAdapter.notifyDataSetChanged();
				mPagerTabStrip.requestLayout();
			}
		});
	}

	/**
	 * LIVE when the episode is the now/next current episode, and its end time is the next
	 * broadcast's start in milliseconds; otherwise NOT_LIVE with INVALID_TIME. The nowNext
	 * argument is dereferenced, so it must not be null.
	 */
	private void setCurrentEpisode(Episode episode, NowNext nowNext) {
		if (episode != null) {
			Broadcast broadcast = null;
			EpisodeTimePeriod epiosodeTense = EpisodeTimePeriod.NOT_LIVE;
			long liveFinishTime = INVALID_TIME;
			if (episode.getId().equals(nowNext.getNowEpisodeId())) {
				broadcast = nowNext.getNow();
				epiosodeTense = EpisodeTimePeriod.LIVE;
				liveFinishTime = nowNext.getNext().getStart().getTime();
			} 
			setCurrentEpisode(episode, broadcast, epiosodeTense, liveFinishTime);
		}

	}

	private void setCurrentEpisode(Episode episode, Broadcast broadcast, EpisodeTimePeriod epiosodeTense, long liveFinishTime) {
		populateCurrentViewWithEpisode(episode, broadcast, epiosodeTense, liveFinishTime);
		setUpFavouriteButton();
	}

	/**
	 * Stores the episode state and resets the fragment's tracklist and previous-episodes flags
	 * before fresh loads can turn them back on.
	 */
	private void populateCurrentViewWithEpisode(Episode episode, Broadcast broadcast, EpisodeTimePeriod episodeTense, long liveFinishTime) {
		mEpisode = episode;
		mOffAir = false;
		mBroadcast = broadcast;
		mEpisodeTense = episodeTense;
		mLiveEpisodeFinishTime = liveFinishTime;

		mProgrammesFragment.setTracklistAvailable(false);
		mProgrammesFragment.setPreviousEpisodesAvailable(false);
		mProgrammesFragment.setEpisode(mEpisode, mEpisodeTense, mBroadcast, mComingUpDate);

		mTlecId = episode.getTopLevelContainerId();
		if (setupComplete()) {
			// Page 1 of previous episodes is requested only when there is a container id;
			// otherwise the flag is cleared through onPreviousEpisodesLoaded(null).
			if (mTlecId != null && !mTlecId.isEmpty()) {
				getPreviousEpisodes(mTlecId, 1);
			} else {
				onPreviousEpisodesLoaded(null);
			}
		}
		// Tracklists are loaded only for episodes that are not live.
		if (setupComplete() && mEpisodeTense != EpisodeTimePeriod.LIVE) {
			loadTrackList();
		}

		// Live episodes need the boundary helper to notice the programme ending; for any other
		// episode it is stopped.
		if (mEpisodeTense == EpisodeTimePeriod.LIVE) {
			startProgrammeBoundaryHelper();
		} else {
			stopProgrammeBoundaryHelper();
		}

		getTaskQueueHandler().addTask(new GetPodcastsTaskImpl());

	}

	/**
	 * Captures the episode id so the task's condition checks that the shown episode is still the
	 * one the load started for.
	 */
	private void loadTrackList() {
		final String episodeId = mEpisodeId;
		createTrackListTask()
				.whenFinished(new ServiceTask.WhenFinished<TrackList>() {
					@Override
					public void whenFinished(TrackList trackList) {
						onTracklistReceived(trackList);
					}
				})
				.doWhile(new ServiceTask.Condition() {
					@Override
					public boolean isTrue() {
						return hasEpisodeWithId(episodeId);
					}
				})
				.start();
	}

	private boolean hasEpisodeWithId(final String episodeId) {
		return hasEpisode() && episodeId.equals(mEpisode.getId());
	}

	private boolean hasEpisode() {
		return mEpisode != null;
	}

	private ServiceTask<TrackList> createTrackListTask() {
		return mFeedSupportCompat.getModelServices().getTracklistServices()
				.createTrackListTask(mEpisodeId, mV2TaskHelper.getTaskQueue());
	}

	/**
	 * Requires mNowNext and the fragment to be set; the next broadcast is shown along with the
	 * off-air state.
	 */
	protected void setCurrentEpisodeOffAir() {
		mOffAir = true;

		mProgrammesFragment.setNextBroadcast(mNowNext.getNext());
		mProgrammesFragment.setOffAir();
		mPagerTabStrip.requestLayout();

	}

	/**
	 * The validity checker drops the page if the shown episode's container id has changed by the
	 * time the task runs.
	 */
	private void getPreviousEpisodes(final String tlecId, final int pageToLoad) {
		ProgrammeServicesCompat programmeServices = getV2ProgrammeServices();
		ModelLoaderTask<List<Episode>> task = programmeServices.createMoreEpisodesTask(tlecId, pageToLoad);
		task.setValidityChecker(new TleoIddValidityChecker(tlecId));
		task.setOnModelLoadedListener(new OnModelLoadedListener<List<Episode>>() {
			@Override
			public void onModelLoaded(List<Episode> episodes) {
				onPreviousEpisodesLoaded(episodes);
			}
		});
		task.enqueue(mV2TaskHelper.getTaskQueue());
	}

	/**
	 * Valid only while the container id it was built with still equals mTlecId.
	 */
	private class TleoIddValidityChecker implements ValidityChecker {
		private final String tleoId;

		public TleoIddValidityChecker(String brandId) {
			tleoId = brandId;
		}

		@Override
		public boolean isValid() {
			return tleoId.equals(mTlecId);
		}
	}

	private ProgrammeServicesCompat getV2ProgrammeServices() {
		ModelServicesCompat modelServices = mFeedSupportCompat.getModelServices();
		return modelServices.getProgrammeServices();
	}

	/**
	 * Stores the list for showPreviousEpisodes; the flag is true only for a non-empty list.
	 */
	private void onPreviousEpisodesLoaded(List<Episode> previousEpisodes) {
		mPreviousEpisodes = previousEpisodes;
		if (mProgrammesFragment != null) {
			mProgrammesFragment.setPreviousEpisodesAvailable((mPreviousEpisodes != null && mPreviousEpisodes.size() > 0));
		} else {
			mProgrammesFragment.setPreviousEpisodesAvailable(false);
		}
	}

	/**
	 * Package-private accessor used by loadRequired.
	 */
	String getCurrentEpisodeId() {
		return mEpisodeId;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_REQUEST_CODE_PREVIOUS_EPISODE:
				String episodeId = intent.getStringExtra("episodeId");
				String title = intent.getStringExtra("episodeTitle");
				onEpisodeSelected(episodeId, title, null);
				break;
			case 10 :
				if (mProgrammesFragment != null){
					mProgrammesFragment.attemptAddPendingTracksToPlaylister();
				}
				break;
			case 20 :
				if (mProgrammesFragment != null){
					mProgrammesFragment.syncPendingFavourites();
				}
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case 10 :
				if (mProgrammesFragment != null){
					mProgrammesFragment.clearPendingTracks();
				}
				break;
			case 20 :
				mProgrammesFragment.updateButton(false);
				break;
			}
		}
		mRequestedFavourite = false;
		setUpFavouriteButton();
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Keeps the handle for a later hide. With an episode id the offline controls target that
	 * episode; otherwise they target the station stream.
	 */
	private void showOffline() {
		mEpisodeLoadFailedHandle = mOfflineWarningView.show();

		if (mEpisodeId != null) {
			Playable.MetaData metaData = new MetaDataImpl(mEpisodeId, null, mStationId, true, false, false);
			mProgrammesFragment.showOfflinePlaybackControls(new DataSource(mEpisodeTitle, mEpisodeId, metaData));
		} else if (mStationId != null) {
			Playable.MetaData metaData = new MetaDataImpl(mEpisodeId, null, mStationId, false, false, false);
			mProgrammesFragment.showOfflinePlaybackControls(new DataSource("", mStationId, "", "", metaData));
		}
	}

	/**
	 * Only a successful add matters here; it may show the one-time navigation hint from the added
	 * track's rect.
	 */
	private PlaylisterAddQueueService.AddResponseListener mOnPlaylisterTrackAddedListener = new PlaylisterAddQueueService.AddResponseListener(){
		@Override
		public void onTrackAdded(String recordId, Rect sourceViewRect) {
			onPlaylisterTrackSuccessfullyAdded(sourceViewRect);
		}

		@Override
		public void onTrackAddFailed(String recordId) {
			// No action required for failed add
		}

		@Override
		public void onTrackAddUnauthorised(String recordId, String segmentEventPid) {
			// No action required here
		}
	};
	
	@Override
	protected boolean isLiveProgrammeScreen() {
		String currentTabTag = getTabHost().getCurrentTabTag();
		return getString(R.string.live).equals(currentTabTag);
	}
	
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		if (isNewIntentStationIdSameAsCurrentStationId(newIntent)) {
			setDefaultTab(getString(R.string.live));
			goToDefaultTab();
		} else {
			startActivity(newIntent);
			finish();
		}
	}
	
	/**
	 * Reads the new intent's extras directly and compares the station ids.
	 */
	private boolean isNewIntentStationIdSameAsCurrentStationId(Intent intent) {
		return mStationId != null && mStationId.equals(intent.getExtras().getString("stationId"));
	}
	
	@Override
	protected void onPlayerServiceBound(PlayerService mPlayerService) {
		updateNowPlayingIconState();
	}

	@Override
	protected void onPlayerServiceUnbound() {
	}
	
	@Override
	protected int getDefaultIconId() {
		return R.drawable.transparent;
	}

	@Override
	protected void onBBCiDLoaded(){
		super.onBBCiDLoaded();
		mBbcIdSignin = new BbcIdSignin(this, getBbciD().getLogin().getUrl());
		if ((mProgrammesFragment != null) && (mProgrammesFragment.getActivity() != null)){
			mProgrammesFragment.setBbcId(getBbciD());
		}
		setUpFavouriteButton();
	}

	/**
	 * Runs only with a fragment, an episode, a sign-in helper and no lookup pending. No container
	 * id hides the button; signed in hides it until onFavouriteGet answers; signed out shows it as
	 * not a favourite.
	 */
	public void setUpFavouriteButton(){
		if ((mProgrammesFragment != null) && hasEpisode() && (mBbcIdSignin != null) && !mRequestedFavourite){
			if ((mEpisode.getTopLevelContainerId() == null) || (mEpisode.getTopLevelContainerId().isEmpty())){
				mProgrammesFragment.updateButton(FavouriteButtonState.HIDDEN);
			} else if (mBbcIdSignin.isLoggedIn()) {
				mRequestedFavourite = true;
				mProgrammesFragment.updateButton(FavouriteButtonState.HIDDEN);
				getFavourite(mEpisode.getTopLevelContainerId());
			} else {
				mProgrammesFragment.updateButton(false);
			}
		}
	}
	
	@Override
	protected void signOut() {
		super.signOut();
		mRequestedFavourite = false;
		setUpFavouriteButton();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		mV2TaskHelper.onStop();
	}

	/**
	 * Each station image task loads one named image for the station and hands the drawable to the
	 * matching setter.
	 */
	private class GetScrollableTabBackgroundTask extends GetStationUIImageTaskBase {
		public GetScrollableTabBackgroundTask(String stationId) {
			super(stationId, "scrollable-tab-bg");
		}

		@Override
		public void onDrawableLoaded(Drawable result) {
			ProgrammePageTabPagerActivity.this.onScrollableTabBackgroundReceived(result);
		}
	}

	private class GetActionBarBackgroundTask extends GetStationUIImageTaskBase {
		public GetActionBarBackgroundTask(String stationId) {
			super(stationId, "nav-bar-bg");
		}

		@Override
		public void onDrawableLoaded(Drawable drawable) {
			ProgrammePageTabPagerActivity.this.onActionBarBackgroundReceived(drawable);
		}
	}

	/**
	 * Podcasts go to the programme fragment if it is attached.
	 */
	private class GetPodcastsTaskImpl extends GetPodcastsTaskBase {
		@Override
		protected void onPodcastsReceived(List<Podcast> podcasts) {
			ProgrammePageTabPagerActivity.this.onPodcastReceived(podcasts);
		}
	}

	private class GetNavBarLogoTask extends GetStationUIImageTaskBase {
		public GetNavBarLogoTask(String stationId) {
			super(stationId, "nav-bar-logo");
		}

		@Override
		protected void onDrawableLoaded(Drawable drawable) {
			ProgrammePageTabPagerActivity.this.onNavBarLogoReceived(drawable);
		}
	}

	/**
	 * Null station lists are ignored; others go to receivedStations.
	 */
	private class GetStationsTask extends GetStationsTaskBase {

		public GetStationsTask() {
			super(0);
		}

		@Override
		protected void onStationsReceived(List<Station> stations) {
			if (stations != null) {
				ProgrammePageTabPagerActivity.this.receivedStations(stations);
			}
		}
	}
}
