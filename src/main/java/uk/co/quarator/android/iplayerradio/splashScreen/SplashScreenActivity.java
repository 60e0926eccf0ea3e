/*
 * Runs the launch screen. It first applies debug and external-link handling to the launching
 * intent. It then shows a full-screen image that fades in, and after a fixed delay finishes itself
 * and opens the stations screen. While the image shows, it warms caches: a stations request on a
 * private BackgroundTaskQueue feeds station ids to DialImagePrefetcher, which queues its work on
 * that same queue, and a promotions request on the helper's task queue prefetches one extra logo
 * when it yields a list. onStop cancels the pending switch and drops queued work; onRestart only
 * re-arms the timer.
 */
package uk.co.quarator.android.iplayerradio.splashScreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.quarator.android.iplayerradio.BaseActivity;
import uk.co.quarator.android.iplayerradio.DialImagePrefetcher;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.StationsActivity;
import uk.co.quarator.android.iplayerradio.application.ModelProviderAccessor;
import uk.co.quarator.android.iplayerradio.dataaccess.ModelProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationsTaskBase;
import uk.co.quarator.android.iplayerradio.model.Promotion;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueActivityHelper;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.promotions.PromotionServicesCompat;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.AllowDebugIntents;
import uk.co.quarator.android.iplayerradio.util.DebugUriIntentParser;
import uk.co.quarator.android.iplayerradio.util.ExternalUriIntentParser;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public class SplashScreenActivity extends BaseActivity {
	private static final String TAG = SplashScreenActivity.class.getName();
	/**
	 * Delay in milliseconds before the stations screen opens; onRestart reuses it, so returning to
	 * this screen waits the full 2000 ms again.
	 */
	private static final int SPLASH_SCREEN_TIMEOUT = 2000;
	/**
	 * Created with no looper argument, so the delayed runnable runs on the thread that builds the
	 * activity, the main thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Created in startPrefetch and shared by the station task and both image prefetchers; onStop
	 * stops its consumer and clears it.
	 */
	private BackgroundTaskQueue mTaskQueue;
	private ModelProvider mModelProvider;
	private ModelProviderBgTaskHandler mTaskConsumer;
	/**
	 * Built at field initialisation, before onCreate, then driven through onCreate, onStop and
	 * onDestroy.
	 */
	private TaskQueueActivityHelper mV2TaskHelper = new TaskQueueActivityHelper(this);
	private PromotionServicesCompat mPromotionsService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both services must be set before the intent parsers and startPrefetch run, since the
		// debug parser is given mModelProvider and prefetch uses both.
		mModelProvider = ModelProviderAccessor.fromContext(this);
		mPromotionsService = ServiceAccessorCompat.fromContext(getApplicationContext())
				.getModelServices().getPromotionServices();
		mV2TaskHelper.onCreate();
		parseIntentDebugActions();
		parseExternalIntentActions();

		// Show the splash screen, then move on to the stations screen after a fixed timeout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must stay ahead of setContentView below, because Android
		// rejects window features requested after content is set.
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflating with no parent drops the layout root's own size parameters, which is why
		// explicit MATCH_PARENT parameters are passed to setContentView.
		View contentView = inflater.inflate(R.layout.splash_screen_overlay, null);

		// Splash screen background logo
		ImageView splash = (ImageView)contentView.findViewById(R.id.splash_screen);
		splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splash.setImageBitmap(getSplashScreenBitmap());
		// Starts fully transparent and fades to opaque over 500 ms, well inside the 2000 ms the
		// screen stays up.
		splash.setAlpha(0f);
		splash.animate().alpha(1f).setDuration(500);
		ViewGroup.LayoutParams contentViewLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(contentView, contentViewLayout);

		mHandler.postDelayed(mStartStationsActivityRunnable, SPLASH_SCREEN_TIMEOUT);
		sendBroadcast(new Intent("uk.co.quarator.android.iplayerradio.START"));

		// Prefetch callbacks only warm caches and never touch the timer, so the switch happens at
		// 2000 ms whether or not loading has finished.
		startPrefetch();
	}


	private void parseExternalIntentActions() {
		final StatsManager statsManager = StatsManager.getInstance(getApplicationContext());
		new ExternalUriIntentParser(statsManager).parseIntent(getIntent());
	}


	private void parseIntentDebugActions() {
		if (AllowDebugIntents.isEnabled(this)) {
			DebugUriIntentParser overrider = new DebugUriIntentParser(mModelProvider);
			overrider.parseDebugIntent(getIntent());
		}
	}


	/**
	 * The consumer is started before any task is added; the station result reaches
	 * onStationsReceived and the promotions result reaches onWhatsNewPromoReceived.
	 */
	private void startPrefetch() {
		mTaskQueue = new BackgroundTaskQueue();
		mTaskConsumer = new ModelProviderBgTaskHandler(mModelProvider, mTaskQueue, getApplicationContext());
		mTaskQueue.setAndStartQueueConsumer(mTaskConsumer);
		// The anonymous subclass forwards the result to the activity's overridable
		// onStationsReceived; the 0 is passed to the base constructor unchanged.
		GetStationsTaskBase stationsTask = new GetStationsTaskBase(0) {
			@Override protected void onStationsReceived(List<Station> stations) {
				Log.d(TAG, "Got Stations");
				SplashScreenActivity.this.onStationsReceived(stations);
			}
		};

		mTaskQueue.addTask(stationsTask);
		ModelLoaderTask<List<Promotion>> task = mPromotionsService.createWhatsNewTask();
		task.setOnModelLoadedListener(new OnModelLoadedListener<List<Promotion>>() {
			@Override public void onModelLoaded(List<Promotion> promotions) {
				Log.d(TAG, "Got WhatsNewPromo");
				// A null result skips the extra logo, but an empty list still triggers it, since
				// only null is checked.
				if (promotions != null) {
					SplashScreenActivity.this.onWhatsNewPromoReceived();
				}
			}
		});
		// This task goes on the helper's queue, not mTaskQueue, so mV2TaskHelper.onStop stops it
		// rather than the clearing of mTaskQueue.
		task.enqueue(mV2TaskHelper.getTaskQueue());
	}


	/**
	 * Keeps ids in list order, so three stations give three ids. An empty list gives a prefetcher
	 * with no ids. The image work lands on mTaskQueue, so it is discarded if the activity stops
	 * first.
	 */
	protected void onStationsReceived(List<Station> stations) {
		final boolean useXHDpiAssets = getResources().getBoolean(R.bool.dial_screen_use_xhdpi_dial_logos);
		final int numIds = stations.size();
		final ArrayList<String> ids = new ArrayList<String>(numIds);
		for (Station station : stations) {
			ids.add(station.getId());
		}

		DialImagePrefetcher dialImagePrefetcher = new DialImagePrefetcher(ids, mTaskQueue, null, useXHDpiAssets);
		dialImagePrefetcher.prefetchStationDialImages();
	}


	protected void onWhatsNewPromoReceived() {
		final boolean useXHDpiAssets = getResources().getBoolean(R.bool.dial_screen_use_xhdpi_dial_logos);
		// Prefetches a single image whose id comes from a string resource, with the same XHDPI
		// choice as the station dials.
		List<String> ids = Arrays.asList(getString(R.string.whats_new_logo_id));

		DialImagePrefetcher dialImagePrefetcher = new DialImagePrefetcher(ids, mTaskQueue, null, useXHDpiAssets);
		dialImagePrefetcher.prefetchStationDialImages();
	}


	private Bitmap getSplashScreenBitmap() {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at the stored pixel size instead of scaling for screen density; the next call
		// marks the bitmap opaque.
		opts.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getSplashScreenResource(), opts);
		bitmap.setHasAlpha(false);
		return bitmap;
	}


	private int getSplashScreenResource() {
		final int width = getResources().getDisplayMetrics().widthPixels;
		// Chooses by raw pixel width: a 480-pixel-wide screen gets the 720x1280 image, while 320
		// or less gets 320x480.
		return (width > 320) ? R.drawable.splash_screen_720x1280 : R.drawable.splash_screen_320x480;
	}


	@Override protected void onStop() {
		super.onStop();
		// Removing the callback keeps the stations screen from being opened while this activity is
		// stopped.
		mHandler.removeCallbacks(mStartStationsActivityRunnable);
		mTaskConsumer.stop();
		mTaskQueue.clearAllTasks();
		mV2TaskHelper.onStop();
	}


	@Override protected void onRestart() {
		super.onRestart();
		// startPrefetch runs only from onCreate, so only the timer is re-armed here.
		mHandler.postDelayed(mStartStationsActivityRunnable, SPLASH_SCREEN_TIMEOUT);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		mV2TaskHelper.onDestroy();
	}


	// -------------------------------------------------------------------------------------------
	// Inner classes
	// -------------------------------------------------------------------------------------------


	private final Runnable mStartStationsActivityRunnable = new Runnable()
	{
		@Override public void run() {
			// finish runs before the next screen starts, so this activity is removed. CLEAR_TOP
			// closes any activities above an existing StationsActivity in the task.
			finish();

			Intent intent = new Intent(SplashScreenActivity.this, StationsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};

}
