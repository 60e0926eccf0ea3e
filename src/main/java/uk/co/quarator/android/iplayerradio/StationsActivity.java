/*
 * Shows the home screen of radio stations as a rotating dial and a matching now/next carousel,
 * both driven by one notched slider. Each resume starts a load chain: the what's-new promotion is
 * fetched on the v2 task queue, then the station list on the init queue, then the dial logos are
 * prefetched on the dial queue, and only then is the dial built and shown. Slot indices are shared
 * by the dial, the carousel and the click handler: stations occupy 0 to n-1, find-local-radio is
 * n, and the what's-new promotion is n+1 when one exists. Local radio lookup uses the network
 * location provider, with a guard flag so that only one search runs at a time.
 */
package uk.co.quarator.android.iplayerradio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskMultiQueue;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationsTaskBase;
import uk.co.quarator.android.iplayerradio.dial.HorizontalWrappedListView;
import uk.co.quarator.android.iplayerradio.dial.NotchedSlider;
import uk.co.quarator.android.iplayerradio.dial.OnStationClickedListener;
import uk.co.quarator.android.iplayerradio.dial.StationDial;
import uk.co.quarator.android.iplayerradio.dial.StationDialAdapter;
import uk.co.quarator.android.iplayerradio.dial.StationsPagesAdapter;
import uk.co.quarator.android.iplayerradio.location.LocalRadioManager;
import uk.co.quarator.android.iplayerradio.model.Config;
import uk.co.quarator.android.iplayerradio.model.Promotion;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueActivityHelper;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.promotions.PromotionServicesCompat;
import uk.co.quarator.android.iplayerradio.preferences.Prefs;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradio.util.FadeOutAnim;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.OnDrawListener;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public class StationsActivity extends RadioNavActionBarActivity {
	private static final String TAG = StationsActivity.class.getCanonicalName();

	/**
	 * Queue indices into the BackgroundTaskMultiQueue; NUM_TASK_QUEUES must stay greater than the
	 * largest index used.
	 */
	private static final int DIAL_TASK_QUEUE = 1;

	private static final int PAGES_TASK_QUEUE = 2;

	private static final int NUM_TASK_QUEUES = 3;

	private static final int INIT_TASK_QUEUE = 0;

	private static final int DIAL_APPEAR_ANIM_DURATION = 1000;

	/**
	 * False until the first showDial completes; it picks the animated sweep-in over the jump to
	 * the saved position.
	 */
	private boolean mDialAnimationAlreadyShown = false;
	private GetStationsTaskImpl mGetStationsTask;
	private BackgroundTaskMultiQueue mTaskHandler;
	private StationsPagesAdapter mStationPagesAdapter;

	private StationDial mDial;
	private List<Station> mStations;
	private NotchedSlider mNotchedSlider;
	private HorizontalWrappedListView mNowNextCarousel;
	private Prefs mPrefs;
	private Promotion mWhatsNewPromo;
	private StatsManager mStatsManager;
	private ViewGroup mRootView;
	private OfflineWarningView mOfflineWarningView;
	/**
	 * Handle returned by the offline warning's show, kept so the next refresh can hide that same
	 * warning.
	 */
	private long mRetryViewHandle;
	private PromotionServicesCompat mPromotionsService;

	private LocationManager mLocationManager;
	protected Handler mHandler;
	protected boolean mBound;

	/**
	 * Last visibility given to the local stations button, so the button is only re-animated when
	 * it changes.
	 */
	private boolean mFindLocalRadioSelected = false;
	/**
	 * Stays false for one second after each showDial so the button does not flicker while the
	 * entrance animation runs.
	 */
	private boolean mFindLocalRadioButtonEnabled = false;
	private View mLocalStationsButton;

	/**
	 * Field initialiser runs before onCreate, so the helper exists when its onCreate, onStop and
	 * onDestroy hooks are forwarded.
	 */
	private TaskQueueActivityHelper mV2TaskHelper = new TaskQueueActivityHelper(this);

	private ProgressBar mLoadingSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stations);

		mV2TaskHelper.onCreate();
		mPromotionsService = ServiceAccessorCompat.fromContext(getApplicationContext()).getModelServices()
				.getPromotionServices();

		mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		// get stats manager
		mStatsManager = StatsManager.getInstance(getApplicationContext());
		mHandler = new Handler();
		// Must run before any local radio search, because it creates the manager and the location
		// listener that the search handler uses.
		this.setupLocalRadio();

		getActionBarHelper().setUpEnabled(false);
		getActionBar().setHomeButtonEnabled(false);

		mLocalStationsButton = findViewById(R.id.local_stations_button);
		mLocalStationsButton.setVisibility(View.INVISIBLE);
		mRootView = (ViewGroup) findViewById(R.id.root_view);
		mDial = (StationDial) findViewById(R.id.station_dial);
		// Dial and carousel start hidden and are only made visible by showDial once stations and
		// logos are ready.
		mDial.setVisibility(View.INVISIBLE);
		mDial.setOnStationClickedListener(mOnDialStationClickedListener);
		mDial.setOnDrawListener(mDialOnDrawListener);

		mNowNextCarousel = (HorizontalWrappedListView) findViewById(R.id.station_list_view);
		mNowNextCarousel.setVisibility(View.INVISIBLE);
		mPrefs = new Prefs(getApplicationContext());
		// One task instance is reused for every load; enqueueGetStationsTask resets it before each
		// enqueue.
		mGetStationsTask = new GetStationsTaskImpl(0);

		mOfflineWarningView = OfflineWarningView.fromActivity(this);

		mLoadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);

	}

	@Override
	public void onStart() {
		super.onStart();
		mStatsManager.trackView(getString(R.string.radio_page));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mV2TaskHelper.onDestroy();
		// Stops any pending location updates so the listener does not outlive the activity.
		if (mLocalRadioSearchRequestHandler != null) {
			mLocalRadioSearchRequestHandler.onCancelLocalRadioStationSearch();
		}
	}

	private void refreshPage() {
		enqueueFirstInitTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading is posted rather than run inline; onPause removes the post if the activity
		// pauses before it runs.
		mHandler.post(mOnResumeRunnable);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mV2TaskHelper.onStop();
		if (mLocalRadioSearchRequestHandler != null) {
			mLocalRadioSearchRequestHandler.onCancelLocalRadioStationSearch();
		}
		if (mNowNextCarousel != null) {
			// Releases carousel views and detaches the local radio handler while stopped; showDial
			// attaches a fresh handler on the next load.
			mNowNextCarousel.clearViews();
		}
		if (mStationPagesAdapter != null) {
			mStationPagesAdapter.setLocalRadioManager(null);
		}
	}

	private void setLoadingState() {
		if (mDial != null) {
			mDial.setVisibility(View.INVISIBLE);
		}
		if (mNowNextCarousel != null) {
			mNowNextCarousel.setVisibility(View.INVISIBLE);
		}
	}

	private void onWhatsNewPromoReceived(Promotion promo) {
		mWhatsNewPromo = promo;
		enqueueGetStationsTask();
	}

	/**
	 * Hides the previous offline warning before retrying, so a failed load followed by a
	 * successful one leaves no stale warning.
	 */
	private void enqueueFirstInitTask() {
		if (mOfflineWarningView != null) {
			mOfflineWarningView.hide(mRetryViewHandle);
		}
		requestWhatsNew();

	}

	private void requestWhatsNew() {
		ModelLoaderTask<List<Promotion>> task = mPromotionsService.createWhatsNewTask();
		task.setOnModelLoadedListener(new OnModelLoadedListener<List<Promotion>>() {
			@Override
			public void onModelLoaded(List<Promotion> promotions) {
				onWhatsNewPromotionsLoaded(promotions);
			}
		});
		// A failed promotion fetch aborts the whole chain, so stations are not requested and the
		// offline warning is shown.
		task.setOnErrorListener(new OnErrorListener() {
			@Override
			public void onError(ModelProviderException e) {
				onInitTaskFailed();
			}
		});
		task.enqueue(mV2TaskHelper.getTaskQueue());
	}

	/**
	 * Only the first promotion is used; an empty list clears any earlier promo so the what's-new
	 * slot disappears from the dial.
	 */
	private void onWhatsNewPromotionsLoaded(List<Promotion> promotions) {
		if (promotions.isEmpty()) {
			onNoWhatsNewPromoFound();
		} else {
			onWhatsNewPromoReceived(promotions.get(0));
		}
	}

	private void onNoWhatsNewPromoFound() {
		mWhatsNewPromo = null;
		enqueueGetStationsTask();
	}

	private void enqueueGetStationsTask() {
		mGetStationsTask.reset();
		// Shares the init queue with the config and endpoint tasks added in createTaskQueue.
		mTaskHandler.addTask(INIT_TASK_QUEUE, mGetStationsTask);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels a resume load that has not started yet and drops cached carousel pages.
		mHandler.removeCallbacks(mOnResumeRunnable);
		if (mStationPagesAdapter != null) {
			mStationPagesAdapter.clearCache();
		}
	}

	/**
	 * Maps a slot index from the dial or carousel to an action. For example, with 10 stations,
	 * index 4 opens station 4, index 10 is find-local-radio, and index 11 opens the what's-new URL
	 * only if a promotion is loaded.
	 */
	protected void onStationClicked(int stationIndex, boolean fromDial) {
		int findLocalIndex = mStations.size();
		int whatsNewIndex = findLocalIndex + 1;

		// Saving the selected station lets getSavedDialPosition return the dial to this slot on
		// the next load.
		if (stationIndex < mStations.size()) {
			Station station = mStations.get(stationIndex);
			String stationId = station.getId();
			String stationTitle = station.getTitle();
			String stationOutletId = station.getOutletId();
			launchStationActivity(stationId);
			mPrefs.edit().setSelectedDialStation(stationId, stationTitle, stationOutletId).commit();
			mStatsManager.trackUserAction(getString(R.string.radio_page), getString(R.string.action_click),
					getString(fromDial ? R.string.click_dial : R.string.click_carousel, stationId));
		} else if (stationIndex == findLocalIndex) {
			String cachedLocalRadioId;
			// The cache lookup that takes a time and location is used when a network fix exists;
			// otherwise the cache is queried without them.
			Location location = getNetworkBasedLocation();
			if (location != null) {
				cachedLocalRadioId = mLocalRadioManager.getCachedLocalRadioId(System.currentTimeMillis(), location);
			} else {
				cachedLocalRadioId = mLocalRadioManager.getCachedLocalRadioId();
			}

			if (cachedLocalRadioId != null) {
				launchStationActivity(cachedLocalRadioId);
				mPrefs.edit().setFindLocalRadioSelectedInDial().commit();
			} else {
				// With no cached local station, the find-local selection is saved and the page
				// reloaded, so the dial reopens on that slot and the carousel can start a search.
				mPrefs.edit().setFindLocalRadioSelectedInDial().commit();
				refreshPage();
			}
		} else if (stationIndex == whatsNewIndex && hasWhatsNewPromotion()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("text/html");
			intent.setData(Uri.parse(mWhatsNewPromo.getUrl()));
			startActivity(intent);
			mPrefs.edit().setWhatsNewSelectedInDial().commit();
			int statsResId = fromDial ? R.string.istats_dial_whats_new_promo
					: R.string.istats_carousel_whats_new_promo;
			mStatsManager.trackUserAction(getString(R.string.radio_page), getString(R.string.action_click),
					getString(statsResId));
		}

	}

	public Location getNetworkBasedLocation() {
		LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return location;
	}

	private void launchStationActivity(String stationId) {
		Intent i = new Intent(getApplicationContext(), ProgrammePageTabPagerActivity.class);
		i.putExtra("stationId", stationId);
		startActivity(i);
	}

	/**
	 * Creates three queues and puts the config and endpoint tasks on the init queue; mTaskHandler
	 * stays null until this runs, which the indexed handlers check for.
	 */
	@Override
	protected void createTaskQueue() {
		mTaskHandler = new BackgroundTaskMultiQueue(NUM_TASK_QUEUES);
		setBackgroundTaskProvider(mTaskHandler);
		mTaskHandler.addTask(INIT_TASK_QUEUE, new RadioNavActionBarActivity.GetConfigTask());
		mTaskHandler.addTask(INIT_TASK_QUEUE, new RadioNavActionBarActivity.GetEndpointsTask());
	}

	@Override
	public void onConfigLoaded(Config config) {
		super.onConfigLoaded(config);
		// A null config counts as remotely off; crash reporting is registered if either the local
		// resource flag or the remote config enables it.
		boolean hockeykitRemotelyActive = config != null && config.isHockeykitActive();
		boolean hockeykitLocallyEnabled = getResources().getBoolean(R.bool.hockeykit_active);
		if (hockeykitLocallyEnabled || hockeykitRemotelyActive) {
			checkForCrashes();
		}
	}

	public void setupLocalRadio() {
		mLocalRadioManager = new LocalRadioManager(mLocalRadioIdReceiver, mStationPageTaskHandler);
		// Removes itself after the first fix, so a single location update triggers exactly one
		// local radio lookup.
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				Log.d(TAG, "onLocationChanged: " + location.getLatitude() + ", " + location.getLongitude());
				mLocalRadioManager.findLocalRadio(location);
				mLocationManager.removeUpdates(this);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

		};
	}

	/**
	 * Shows the offline warning and fades the spinner out, hiding it only once the fade has ended.
	 */
	public void onInitTaskFailed() {
		mRetryViewHandle = mOfflineWarningView.show();

		final ProgressBar spinner = mLoadingSpinner;
		spinner.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				spinner.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * The filtered list replaces mStations, which every slot index calculation relies on.
	 */
	public void receivedStations(List<Station> stations) {
		StationsFilter stationsFilter = new StationsFilter(this);
		mStations = stationsFilter.filter(stations);
		prefetchStationDialImages();
	}

	private void prefetchStationDialImages() {
		DialImagePrefetcher.Listener listener = new DialImagePrefetcher.Listener() {
			@Override
			public void prefetchComplete() {
				showDial();
			}
		};
		// Capacity counts one id per station plus one for the what's-new logo when a promotion is
		// loaded; the dial is shown only from the prefetch completion callback.
		boolean useXHDpiAssets = getResources().getBoolean(R.bool.dial_screen_use_xhdpi_dial_logos);
		int numIds = mStations.size();
		if (hasWhatsNewPromotion()) {
			numIds++;
		}
		ArrayList<String> ids = new ArrayList<String>(numIds);
		for (Station station : mStations) {
			ids.add(station.getId());
		}
		if (hasWhatsNewPromotion()) {
			ids.add(getString(R.string.whats_new_logo_id));
		}
		DialImagePrefetcher dialImagePrefetcher = new DialImagePrefetcher(ids, mDialTaskHandler, listener,
				useXHDpiAssets);
		dialImagePrefetcher.prefetchStationDialImages();
	}

	private void showDial() {

		if (mLoadingSpinner != null) {
			FadeOutAnim anim = new FadeOutAnim(mLoadingSpinner, View.GONE);
			anim.setDuration(250);
			mLoadingSpinner.startAnimation(anim);
		}

		// Notch count is stations plus the find-local slot, plus one more for what's-new; for 10
		// stations and a promotion, that is 12.
		int numNotches = mStations.size() + 1;// + 1 for find local radio
		if (hasWhatsNewPromotion()) {
			numNotches += 1;
		}
		mNotchedSlider = new NotchedSlider(mSliderListener, numNotches);
		StationDialAdapter dialAdapter = new StationDialAdapter(this, mStations, getModelProvider(), mDialTaskHandler,
				hasWhatsNewPromotion());
		if (!mDialAnimationAlreadyShown) {
			AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
			aa.setDuration(500);
			aa.setInterpolator(new AccelerateDecelerateInterpolator());
			mDial.startAnimation(aa);
		} else {
			AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
			aa.setDuration(500);
			aa.setInterpolator(new AccelerateDecelerateInterpolator());
			mDial.startAnimation(aa);
		}
		mDial.setAdapter(dialAdapter);
		mDial.setSliderMotionHandler(mNotchedSlider);
		mDial.setVisibility(View.VISIBLE);

		// the station dial is a drawable that isn't always large enough for the
		// widest screen devices. The code below allows config switching of
		// alternative images and
		// swapping between them when the drawable is smaller than the current
		// screen dims

		boolean replaceBackground = getResources().getBoolean(R.bool.dial_screen_replace_undersized_background);
		if (replaceBackground) {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			int imageWidth = mDial.getBackground().getIntrinsicWidth();
			int displayWidth = displayMetrics.widthPixels;
			int maxDialWidth = getResources().getDimensionPixelSize(R.dimen.station_dial_max_width);
			if (imageWidth < displayWidth) {
				mDial.setBackgroundResource(R.drawable.dial_wide);
				if (displayWidth > maxDialWidth) {
					ViewGroup.LayoutParams layout = mDial.getLayoutParams();
					layout.width = maxDialWidth;
					mRootView.updateViewLayout(mDial, layout);
				}
			}
		}

		// The adapter is created before getSavedDialPosition runs below, because that method reads
		// the find-local and promo indices from it.
		mStationPagesAdapter = new StationsPagesAdapter(this, mStations, getModelProvider(), mStationPageTaskHandler,
				mWhatsNewPromo, mV2TaskHelper.getTaskQueue());
		mStationPagesAdapter.setOnStationClickedListener(mOnCarouselStationClickedListener);
		mStationPagesAdapter.setLocalRadioManager(mLocalRadioSearchRequestHandler);
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(DIAL_APPEAR_ANIM_DURATION);
		mNowNextCarousel.setAdapter(mStationPagesAdapter);
		mNowNextCarousel.startAnimation(aa);
		mNowNextCarousel.setVisibility(View.VISIBLE);
		mNowNextCarousel.setSliderMotionHandler(mNotchedSlider);

		float notchOffset = mNotchedSlider.getNotchOffset();

		// Dial rotation is spacing times notch offset, the same formula the slider listener uses,
		// so the dial and carousel start aligned.
		mDial.rotate(mDial.getSpacing() * notchOffset);
		mNowNextCarousel.setPageOffset(notchOffset);
		int savedDialPos = getSavedDialPosition();
		if (!mDialAnimationAlreadyShown) {
			// On first show, the slider sweeps in from two notches away. With 10 stations, saved
			// slot 3 starts at 5; saved slot 9 gives 11, which is out of range, so it starts at 7
			// instead.
			int fromDialPos = savedDialPos + 2;
			if (savedDialPos == 0 || fromDialPos >= mStations.size()) {
				fromDialPos = savedDialPos - 2;
			}
			mNotchedSlider.animate(fromDialPos, savedDialPos, DIAL_APPEAR_ANIM_DURATION);

			// Dial position animates from 1 to 0 with its timing taken from the slider's progress,
			// so both movements end together.
			mDial.animatePosition(1.0f, 0f, new DialAppearAnimInterpolator());
		} else {

			mNotchedSlider.setNotchOffset(savedDialPos);
			mDial.invalidate();
		}

		mFindLocalRadioButtonEnabled = false;

		// After one second the button is enabled and its visibility set from wherever the slider
		// has come to rest.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mFindLocalRadioButtonEnabled = true;
				updateFindLocalRadioButtonVisibility(mNotchedSlider.getNotchOffset());
			}
		}, 1000);
		setFindLocalRadioButtonVisible(false, false);
		mFindLocalRadioSelected = false;

		mDialAnimationAlreadyShown = true;

	}

	private boolean hasWhatsNewPromotion() {
		return mWhatsNewPromo != null;
	}

	/*
	 * Returns the animation progress of the notched slider.
	 */
	public float getSliderAnimationTime() {
		float animProgress = mNotchedSlider.getAnimationProgress();
		return animProgress;
	}

	/**
	 * Returns -1 before stations and slider exist. Otherwise it returns the slot of the saved
	 * station id; failing that, the find-local slot if that was last chosen, then the promo slot
	 * if chosen and still present, else 0.
	 */
	private int getSavedDialPosition() {
		int dialPos = -1;
		if (mStations != null && mNotchedSlider != null) {
			String stationId = mPrefs.getSelectedDialStationId();
			if (stationId != null) {
				int index = 0;
				for (Station s : mStations) {
					String sid = s.getId();

					if (sid.equals(stationId)) {
						dialPos = index;
						break;
					}
					index++;
				}
			}
			if (dialPos == -1) {
				if (mPrefs.isFindLocalRadioSelectedInDial()) {
					dialPos = mStationPagesAdapter.getFindLocalIndex();
				} else if (mPrefs.isWhatsNewSelectedInDial() && hasWhatsNewPromotion()) {
					dialPos = mStationPagesAdapter.getPromoIndex();
				} else {
					dialPos = 0;
				}
			}
		}
		return dialPos;
	}

	/**
	 * Binds a fixed queue index so that adapters and prefetchers can add tasks without knowing the
	 * multi-queue. Calls are dropped while mTaskHandler is null. clearAllTasks clears every queue,
	 * not just this index.
	 */
	private class IndexedBackgroundTaskQueueHandler implements ModelProviderBgTaskQueueHandler {

		private int mIndex;

		public IndexedBackgroundTaskQueueHandler(int index) {
			mIndex = index;
		}

		public void addTaskAtFront(ModelProviderTask task) {
			if (mTaskHandler != null) {
				mTaskHandler.addTaskAtFront(mIndex, task);
			}
		}

		public void addTask(ModelProviderTask task) {
			if (mTaskHandler != null) {
				mTaskHandler.addTask(mIndex, task);
			}
		}

		public void clearAllTasks() {
			if (mTaskHandler != null) {
				mTaskHandler.clearAllTasks();
			}
		}
	}

	private class GetStationsTaskImpl extends GetStationsTaskBase {

		public GetStationsTaskImpl(int flag) {
			super(flag);
		}

		@Override
		public void onFail(uk.co.quarator.android.iplayerradio.exception.ModelProviderException exception) {
			onInitTaskFailed();
		}

		@Override
		protected void onStationsReceived(List<Station> stations) {
			// A null list is ignored and leaves the spinner showing.
			if (stations != null) {
				receivedStations(stations);
			}
		}

	}

	/**
	 * Runs the slider's raw animation progress through an accelerate-decelerate curve so the
	 * dial's entrance eases in and out.
	 */
	private class DialAppearAnimInterpolator implements StationDial.AnimationTimeProvider {

		Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

		@Override
		public float getAnimTime() {
			float time = getSliderAnimationTime();
			return mInterpolator.getInterpolation(time);
		}
	}

	/**
	 * Compares the slot at the top with the find-local index, which equals the station count, and
	 * animates the button only when the result changes.
	 */
	private void updateFindLocalRadioButtonVisibility(float notchOffset) {
		if (mFindLocalRadioButtonEnabled) {
			int dialAtTop = getDialAtTop(notchOffset);
			boolean findLocalRadioVisible = (dialAtTop == mStations.size());
			if (findLocalRadioVisible != mFindLocalRadioSelected) {
				mFindLocalRadioSelected = findLocalRadioVisible;
				setFindLocalRadioButtonVisible(mFindLocalRadioSelected, true);
			}
		}
	}

	/**
	 * Rounds the offset to the nearest notch and counts back from the total. With 12 notches, an
	 * offset of 2.6 rounds to 3, giving (12 - 3) % 12 = 9; an offset of 0 gives 12 % 12 = 0.
	 */
	private int getDialAtTop(float notchOffset) {
		int numNotches = mNotchedSlider.getNumNotches();
		int rounded = (int) (notchOffset + 0.5f);
		return (numNotches - rounded) % numNotches;
	}

	private OnStationClickedListener mOnDialStationClickedListener = new OnStationClickedListener() {
		@Override
		public void onStationClicked(int stationIndex) {
			StationsActivity.this.onStationClicked(stationIndex, true);
		}
	};

	private OnStationClickedListener mOnCarouselStationClickedListener = new OnStationClickedListener() {
		@Override
		public void onStationClicked(int stationIndex) {
			StationsActivity.this.onStationClicked(stationIndex, false);
		}
	};

	/**
	 * Records find-local as the last dial choice before opening the picker, so returning to this
	 * screen reopens the dial on that slot.
	 */
	public void onLocalStationsButtonPressed(View view) {

		mStatsManager.trackUserAction(getString(R.string.radio_page), getString(R.string.action_click),
				getString(R.string.click_all_local_stations_link));

		mPrefs.edit().setFindLocalRadioSelectedInDial().commit();

		Intent intent = new Intent(getApplicationContext(), LocalStationsPickerActivity.class);

		startActivity(intent);

	}

	protected void setFindLocalRadioButtonVisible(boolean visible, boolean animated) {
		if (visible) {
			if (animated) {
				mLocalStationsButton.startAnimation(new FadeInAnim());
			}
			mLocalStationsButton.setVisibility(View.VISIBLE);
		} else {
			if (animated) {
				mLocalStationsButton.startAnimation(new FadeOutAnim());
			}
			mLocalStationsButton.setVisibility(View.INVISIBLE);
		}
	}

	private ModelProviderBgTaskQueueHandler mDialTaskHandler = new IndexedBackgroundTaskQueueHandler(DIAL_TASK_QUEUE);
	private ModelProviderBgTaskQueueHandler mStationPageTaskHandler = new IndexedBackgroundTaskQueueHandler(
			PAGES_TASK_QUEUE);

	private LocationListener mLocationListener;

	private LocalRadioManager mLocalRadioManager;

	private LocalRadioManager.LocalRadioIdReceiver mLocalRadioIdReceiver = new LocalRadioManager.LocalRadioIdReceiver() {

		@Override
		public void localRadioFound(String stationId) {
			StationsActivity.this.localRadioFound(stationId);
		}

		@Override
		public void localRadioLookupFailed() {
			mLocalRadioSearchRequestHandler.onLocalRadioFound();

			TextView tv = (TextView) StationsActivity.this.findViewById(R.id.station_title);
			tv.setText(StationsActivity.this.getString(R.string.no_local_station_message).toUpperCase());
			ProgressBar pb = (ProgressBar) StationsActivity.this.findViewById(R.id.image_loading_indicator);
			pb.setVisibility(View.GONE);

		}
	};

	private OnDrawListener mDialOnDrawListener = new OnDrawListener() {
		@Override
		public boolean onDraw() {
			return mNotchedSlider.update();
		}
	};

	private StationsPagesAdapter.OnLocalRadioSearchRequestHandler mLocalRadioSearchRequestHandler = new StationsPagesAdapter.OnLocalRadioSearchRequestHandler() {
		// Guards against overlapping searches; it is cleared when a result arrives, on lookup
		// failure and on cancel.
		private boolean mSearchingForLocalRadio = false;

		@Override
		public void onRequestLocalRadioSearch() {
			Log.d(TAG, "onRequestLocalRadioSearch()");
			if (!mSearchingForLocalRadio) {
				mSearchingForLocalRadio = true;

				// A cached network fix is used at once; otherwise updates are requested with zero
				// minimum time and distance, so the first fix arrives as soon as possible.
				Location lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (lastKnownLocation != null) {
					Log.d(TAG, "lastKnownLocation != null");
					mLocalRadioManager.findLocalRadio(lastKnownLocation);
				} else {
					Log.d(TAG, "lastKnownLocation == null");
					try {
						mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
					} catch (IllegalArgumentException ex) {
						Log.e(TAG,
								"Caught exception caused by http://code.google.com/p/android/issues/detail?id=19857, only affects emulator.",
								ex);
					}
				}
			} else {
				Log.d(TAG, "mSearchingForLocalRadio: " + mSearchingForLocalRadio);
			}
		}

		@Override
		public void onLocalRadioFound() {
			mSearchingForLocalRadio = false;
		}

		@Override
		public void localRadioStationAdded(String stationId, String stationTitle, String stationOutletId) {
			// Saves the added station as the dial selection and reloads, so the dial reopens on
			// it.
			mPrefs.edit().setSelectedDialStation(stationId, stationTitle, stationOutletId).commit();
			refreshPage();
		}

		@Override
		public void onCancelLocalRadioStationSearch() {
			if (mLocationManager != null && mLocationListener != null) {
				mLocationManager.removeUpdates(mLocationListener);
			}
			mSearchingForLocalRadio = false;
		}
	};

	private Runnable mOnResumeRunnable = new Runnable() {
		@Override
		public void run() {
			setLoadingState();
			refreshPage();
			// Clears the saved tab under the "tabState" preferences on every resume.
			getSharedPreferences("tabState", MODE_PRIVATE).edit()
					.remove("currentTab").commit();
		}
	};

	protected void localRadioFound(String stationId) {
		mLocalRadioSearchRequestHandler.onLocalRadioFound();
		// The adapter is only updated when the found id differs from the one it already shows.
		if (stationId != null && !stationId.equals(mStationPagesAdapter.getLocalRadioStation())) {
			try {
				mStationPagesAdapter.setLocalRadioStation(stationId);
			} catch (uk.co.quarator.android.iplayerradio.exception.ModelProviderException e) {
			}
		}
	}

	NotchedSlider.NotchedSliderListener mSliderListener = new NotchedSlider.NotchedSliderListener() {

		@Override
		public void onSliderMoved(int position, float notchOffset) {
			// Keeps the dial rotation, the carousel page and the find-local button in step with
			// each slider movement.
			mDial.rotate(mDial.getSpacing() * notchOffset);
			mNowNextCarousel.setPageOffset(notchOffset);
			updateFindLocalRadioButtonVisibility(notchOffset);
		}

		@Override
		public void onSliderStartedMoving() {
			mDial.invalidate();
		}
	};

	@Override
	protected int getCurrentNavMenuItemId() {
		return R.id.menu_home;
	}

	@Override
	protected boolean isTopLevelActivity() {
		return true;
	}

	private void checkForCrashes() {
		CrashManager.register(this, getResources().getString(R.string.hockey_app_id));
	}

}
