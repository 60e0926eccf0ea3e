/*
 * Started service that fetches a station's widget images on its own BackgroundTaskQueue. It sends
 * each result, or a refresh request, to MyRadioStationWidgetProvider as an explicit broadcast.
 * onStartCommand maps each action to one task, except the background, which gets three tasks for
 * the left, middle and right slices. Those slice results are gathered in mBackgroundTasks and sent
 * together. A counter of open requests rises once per accepted intent and falls once when that
 * request succeeds or fails, and the service stops itself when the counter reaches zero.
 */
package uk.co.quarator.android.iplayerradio.widget.images;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.quarator.android.iplayerradio.ModelProviderActivityHelper;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationUIImageTaskBase;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.widget.myradiostation.MyRadioStationWidgetProvider;

/**
 * The ImageLoadingService loads the widget images for a station through its own {@link BackgroundTaskQueue}.
 * The request requirements for each image are handled in this service and the resulting
 * Bitmaps are piped back to the MyRadioStationWidgetProvider through broadcasts.
 * 
 */
public class ImageLoadingService extends Service {
	
	private static final String TAG = ImageLoadingService.class.getName();
	/**
	 * Intent actions accepted by onStartCommand; each request carries its station in the
	 * "stationId" extra.
	 */
	public static final String ACTION_GET_BG_IMAGE = "get_bg_image";
	public static final String ACTION_GET_STATION_LOGO = "get_station_logo";
	public static final String ACTION_GET_PLAY_BUTTON_IMAGE = "get_play_button_image";
	public static final String ACTION_GET_PAUSE_BUTTON_IMAGE = "get_pause_button_image";
	private ModelProviderActivityHelper mModelProviderActivityHelper;
	private BackgroundTaskQueue mBackgroundTaskQueue;
	/**
	 * Open requests: one per accepted intent, and a background request counts once despite its
	 * three tasks, so each request must lead to exactly one intentFinished call.
	 */
	private int mIntentCount = 0;
	/**
	 * Background slice tasks by station id, kept until all three finish so
	 * decideWhetherToSendBackground can combine their bitmaps.
	 */
	private Map<String, List<GetWidgetBackgroundTask>> mBackgroundTasks = new HashMap<String, List<GetWidgetBackgroundTask>>();

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; clients only start it with an action intent.
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(TAG, "onCreate");		
		mBackgroundTaskQueue = new BackgroundTaskQueue();
		mModelProviderActivityHelper = new ModelProviderActivityHelper(this, mBackgroundTaskQueue);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		
		// Cleanup goes through the helper that onCreate built around this service's queue.
		mModelProviderActivityHelper.stopTasks();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)  
	{
		Log.d(TAG, "onStartCommand");
		// A null intent or an unknown action queues nothing and leaves the counter unchanged.
		if (intent != null)
		{
			if (ImageLoadingService.ACTION_GET_BG_IMAGE.equals(intent.getAction()))
			{
				String stationId = intent.getStringExtra("stationId");
				Log.d(TAG, "get_bg_image " + stationId);
				// Counted once for the three slice tasks; decideWhetherToSendBackground makes the
				// matching intentFinished call.
				intentStarted();
				
				List<ImageLoadingService.GetWidgetBackgroundTask> backgroundTasks = new ArrayList<ImageLoadingService.GetWidgetBackgroundTask>();
				
				ImageLoadingService.GetWidgetBackgroundTask task1 = new ImageLoadingService.GetWidgetBackgroundLeftTask(stationId);
				ImageLoadingService.GetWidgetBackgroundTask task2 = new ImageLoadingService.GetWidgetBackgroundMiddleTask(stationId);
				ImageLoadingService.GetWidgetBackgroundTask task3 = new ImageLoadingService.GetWidgetBackgroundRightTask(stationId);
				
				backgroundTasks.add(task1);
				backgroundTasks.add(task2);
				backgroundTasks.add(task3);
				// Stored before queueing, so the map already holds the station's list when any of
				// its tasks reports back.
				mBackgroundTasks.put(stationId, backgroundTasks);
				
				mBackgroundTaskQueue.addTask(task1);
				mBackgroundTaskQueue.addTask(task2);
				mBackgroundTaskQueue.addTask(task3);
			}
			else if (ImageLoadingService.ACTION_GET_STATION_LOGO.equals(intent.getAction()))
			{
				String stationId = intent.getStringExtra("stationId");
				Log.d(TAG, "get_station_logo " + stationId);
				intentStarted();

				ImageLoadingService.GetStationLogoTask getStationLogoTask = new ImageLoadingService.GetStationLogoTask(stationId);
				mBackgroundTaskQueue.addTask(getStationLogoTask);
			}
			else if (ImageLoadingService.ACTION_GET_PLAY_BUTTON_IMAGE.equals(intent.getAction()))
			{
				String stationId = intent.getStringExtra("stationId");
				Log.d(TAG, "get_play_button_image " + stationId);
				intentStarted();

				ImageLoadingService.GetPlayButtonImageTask getPlayButtonImageTask = new ImageLoadingService.GetPlayButtonImageTask(stationId);
				mBackgroundTaskQueue.addTask(getPlayButtonImageTask);
			}
			else if (ImageLoadingService.ACTION_GET_PAUSE_BUTTON_IMAGE.equals(intent.getAction()))
			{
				String stationId = intent.getStringExtra("stationId");
				Log.d(TAG, "get_pause_button_image " + stationId);
				intentStarted();

				ImageLoadingService.GetPauseButtonImageTask getPauseButtonImageTask = new ImageLoadingService.GetPauseButtonImageTask(stationId);
				mBackgroundTaskQueue.addTask(getPauseButtonImageTask);
			}
		}
		
		// Not sticky, so after the process is killed the service is recreated only for new start
		// intents, and interrupted requests are not replayed.
		return START_NOT_STICKY;
	}
	
	private void decideWhetherToSendBackground(String stationId)
	{
		List<GetWidgetBackgroundTask> backgroundTasks = mBackgroundTasks.get(stationId);
		// Returns for a station with no pending request or with fewer than three stored tasks.
		if (backgroundTasks == null || backgroundTasks.size() < 3)
			return;
		
		// Finished covers success and failure alike, since both callbacks set mFinished.
		boolean finished = true;
		for (GetWidgetBackgroundTask task : backgroundTasks)
		{
			if (!task.mFinished)
				finished = false;
		}
		
		if (finished)
		{
			Bitmap left = null;
			Bitmap middle = null;
			Bitmap right = null;
			
			for (GetWidgetBackgroundTask task : backgroundTasks)
			{
				// Slices are told apart by subclass, not by their position in the list.
				if (task instanceof GetWidgetBackgroundLeftTask)
					left = task.mBitmap;
				else if (task instanceof GetWidgetBackgroundMiddleTask)
					middle = task.mBitmap;
				else if (task instanceof GetWidgetBackgroundRightTask)
					right = task.mBitmap;
			}
			
			// All three bitmaps must be present to send. For example, if left and middle load but
			// right fails, right stays null and the widget is asked to show its refresh overlay
			// instead.
			if (left != null && middle != null && right != null)
				sendUpdateImageBackgroundBroadcast(stationId, left, middle, right);
			else 
				sendRequireRefreshBroadcast(stationId);
			
			// Removing the entry and finishing once closes the single count taken in
			// onStartCommand, and a later callback for this station finds no list and returns.
			mBackgroundTasks.remove(stationId);
			intentFinished();
		}
	}
	
	/**
	 * Shared by the three slice tasks, which differ only in the asset name passed to
	 * GetStationUIImageTaskBase; both outcome callbacks mark the task finished and then check
	 * whether the whole set is done.
	 */
	private class GetWidgetBackgroundTask extends GetStationUIImageTaskBase
	{
		private Bitmap mBitmap;
		private boolean mFinished = false;
		private String mStationId;
		
		public GetWidgetBackgroundTask(String stationId, String asset) {
			super(stationId, asset);
			mStationId = stationId;
		}
		
		@Override
		public void onFail(ModelProviderException exception)
		{
			mFinished = true;
			decideWhetherToSendBackground(mStationId);
		}
	
		@Override
		protected void onBitmapLoaded(Bitmap mBitmap) 
		{
			// The parameter shadows the field, so the explicit this is needed to store it.
			this.mBitmap = mBitmap;
			mFinished = true;			
			decideWhetherToSendBackground(mStationId);
		}
	}
	
	private class GetWidgetBackgroundLeftTask extends GetWidgetBackgroundTask {
		public GetWidgetBackgroundLeftTask(String stationId) {
			super(stationId, "widget-bg-left");
		}
	}
	
	private class GetWidgetBackgroundMiddleTask extends GetWidgetBackgroundTask {
		public GetWidgetBackgroundMiddleTask(String stationId) {
			super(stationId, "widget-bg-middle");
		}
	}
	
	private class GetWidgetBackgroundRightTask extends GetWidgetBackgroundTask {
		public GetWidgetBackgroundRightTask(String stationId) {
			super(stationId, "widget-bg-right");
		}
		
	}
	
	private void sendUpdateImageLogoBroadcast(String stationId, Bitmap widgetLogo)
	{
		Intent updatedIntent = new Intent();
		updatedIntent.setAction("uk.co.quarator.android.iplayerradio.widget.myradiostation.action.IMAGE_LOADED");
		// An explicit component, so only the widget provider receives it.
		updatedIntent.setClass(this.getApplicationContext(), MyRadioStationWidgetProvider.class);
		updatedIntent.putExtra("stationId", stationId);
		// Logo, play and pause results share the IMAGE_LOADED action, and image_type tells the
		// provider which image the bitmap extra holds.
		updatedIntent.putExtra("image_type", "image_logo");
		updatedIntent.putExtra("bitmap", widgetLogo);
		sendBroadcast(updatedIntent);
	}
	
	private void sendUpdateImageBackgroundBroadcast(String stationId, Bitmap bg_left, Bitmap bg_middle, Bitmap bg_right)
	{
		Intent updatedIntent = new Intent();
		updatedIntent.setAction("uk.co.quarator.android.iplayerradio.widget.myradiostation.action.BACKGROUND_IMAGES_LOADED");
		updatedIntent.setClass(this.getApplicationContext(), MyRadioStationWidgetProvider.class);
		updatedIntent.putExtra("stationId", stationId);
		updatedIntent.putExtra("bitmap_bg_left", bg_left);
		updatedIntent.putExtra("bitmap_bg_middle", bg_middle);
		updatedIntent.putExtra("bitmap_bg_right", bg_right);		
		sendBroadcast(updatedIntent);
	}

	private class GetPlayButtonImageTask extends GetStationUIImageTaskBase
	{
		String mStationId;
		
		public GetPlayButtonImageTask(String stationId)
		{
			super(stationId, "widget-play");
			mStationId = stationId;
		}
		
		@Override
		public void onFail(ModelProviderException exception)
		{
			// Failure and success both end the request, so each path makes one intentFinished
			// call.
			sendRequireRefreshBroadcast(mStationId);
			intentFinished();
		}

		@Override
		protected void onBitmapLoaded(Bitmap bitmap)
		{
			sendUpdatePlayButtonImageBroadcast(mStationId, bitmap);
			intentFinished();
		}
	}
	
	public void sendUpdatePlayButtonImageBroadcast(String stationId, Bitmap widgetLogo)
	{
		Intent updatedIntent = new Intent();
		updatedIntent.setAction("uk.co.quarator.android.iplayerradio.widget.myradiostation.action.IMAGE_LOADED");
		updatedIntent.setClass(this.getApplicationContext(), MyRadioStationWidgetProvider.class);
		updatedIntent.putExtra("stationId", stationId);
		updatedIntent.putExtra("image_type", "image_play_button");
		updatedIntent.putExtra("bitmap", widgetLogo);
		sendBroadcast(updatedIntent);
	}
	
	private class GetPauseButtonImageTask extends GetStationUIImageTaskBase
	{
		String mStationId;
		
		public GetPauseButtonImageTask(String stationId)
		{
			super(stationId, "widget-pause");
			mStationId = stationId;
		}
		
		@Override
		public void onFail(ModelProviderException exception)
		{
			sendRequireRefreshBroadcast(mStationId);
			intentFinished();
		}

		@Override
		protected void onBitmapLoaded(Bitmap bitmap)
		{
			sendUpdatePauseButtonImageBroadcast(mStationId, bitmap);
			intentFinished();
		}
	}
	
	public void sendUpdatePauseButtonImageBroadcast(String stationId, Bitmap widgetLogo)
	{
		Intent updatedIntent = new Intent();
		updatedIntent.setAction("uk.co.quarator.android.iplayerradio.widget.myradiostation.action.IMAGE_LOADED");
		updatedIntent.setClass(this.getApplicationContext(), MyRadioStationWidgetProvider.class);
		updatedIntent.putExtra("stationId", stationId);
		updatedIntent.putExtra("image_type", "image_pause_button");
		updatedIntent.putExtra("bitmap", widgetLogo);
		sendBroadcast(updatedIntent);
	}
	
	private class GetStationLogoTask extends GetStationUIImageTaskBase
	{
		String mStationId;
		
		public GetStationLogoTask(String stationId)
		{
			super(stationId, "widget-logo");
			mStationId = stationId;
		}
		
		@Override
		public void onFail(ModelProviderException exception)
		{
			sendRequireRefreshBroadcast(mStationId);
			intentFinished();
		}

		@Override
		protected void onBitmapLoaded(Bitmap bitmap)
		{
			sendUpdateImageLogoBroadcast(mStationId, bitmap);
			intentFinished();
		}
	}
	
	public void sendRequireRefreshBroadcast(String stationId)
	{
		Intent updatedIntent = new Intent();
		// Sent on a failed logo or button load and when a background slice is missing; the
		// provider is given only the station id.
		updatedIntent.setAction("uk.co.quarator.android.iplayerradio.widget.myradiostation.action.SHOW_REFRESH_OVERLAY");
		updatedIntent.setClass(this.getApplicationContext().getApplicationContext(), MyRadioStationWidgetProvider.class);
		updatedIntent.putExtra("stationId", stationId);
		this.getApplicationContext().sendBroadcast(updatedIntent);
	}
	
	/**
	 * Called only once an action is recognised, before its tasks are queued.
	 */
	private void intentStarted() 
	{
		++mIntentCount;
	}

	private void intentFinished() 
	{
		--mIntentCount;

		// The counter, not the start id, decides when to stop: stopSelf() with no id stops the
		// service even if newer starts arrived, so each accepted request is counted before its
		// work is queued.
		if (mIntentCount <= 0) {
			Log.d(TAG, "Stopping service");
			stopSelf();
		}
	}
}
