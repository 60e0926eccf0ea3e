/*
 * Describes one playable station or programme by name, id, titles and playback metadata, and
 * fetches its stream URL on request. Each getUrlAsync call builds a PlaylistGetter that reads the
 * low-bitrate preference and picks a feed task. It uses a media-selector feed for on-demand items
 * and a checked HLS playlist feed otherwise, and queues the task on a fresh BackgroundTaskQueue.
 * When the task loads or fails, the getter passes either a URL or a failure to the caller's
 * UrlReceiver. Equality and hashing use only the unique id.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.content.Context;
import android.preference.PreferenceManager;

import uk.co.quarator.android.iplayerradio.ModelProviderActivityHelper;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.AudioMediaSelectorFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.CheckedHLSPlaylistFeed;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.mediaselector.MediaSelectorCursor;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.MetaDataImpl;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.Playable;

/**
 * An implementation of Playable that retrieves a playlist
 * using the modelprovider when a url is requested.
 */
public class ModelProviderPlaylistAccessor implements Playable {
	public static final String TAG = ModelProviderPlaylistAccessor.class.getName();
	private final Context mContext;
	private final String mName;
	private final String mId;
	private final Playable.MetaData mMetaData;
	private final String mTitle;
    private final String mSubTitle;
	
	public ModelProviderPlaylistAccessor(	Context context,
											String name,
											String id,
											boolean onDemand,
											boolean isClip,
											String episodePid,
											String versionPid,
									        String stationId) {
		// The short form uses the name as the title and sets no subtitle.
		this(context,name,id,onDemand,isClip,episodePid,versionPid,name,null,stationId);
	}
	
	public ModelProviderPlaylistAccessor(Context context,
										String name,
										String id,
										boolean onDemand,
										boolean isClip,
										String episodePid,
										String versionPid,
										String title,
										String subTitle,
										String stationId) {
		mName = name;
		mId = id;
		mTitle = title;
		mSubTitle = subTitle;
		
		// The field keeps the application context rather than whatever Context the caller passed,
		// such as an Activity.
		mContext = context.getApplicationContext();
		mMetaData = new MetaDataImpl(episodePid,versionPid,stationId,onDemand,isClip,false);
	}
	
	@Override
	public void getUrlAsync(Playable.UrlReceiver receiver) {
		// The getter is not stored in a field; the receiver is called back later, once the queued
		// task completes.
		new PlaylistGetter(mContext,receiver);
	}

	@Override
	public String getName() {
		return mName;
	}
	
	@Override
	public String getUniqueIdentifier() {
		return mId;
	}
	
	@Override
	public String getTitle() {
		return mTitle;
	}

    @Override
    public String getSubTitle() {
        return mSubTitle;
    }

	@Override
	public void requestNetworkUsageInfo(NetworkUsageInfoReceiver receiver) {
		// Always reports true, synchronously on the calling thread.
		receiver.onNetworkUsageInfoReceived(true);
	}
	
	public MetaData getMetaData() {
		return mMetaData;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if(o != null && o instanceof ModelProviderPlaylistAccessor) {
			String uid = ((ModelProviderPlaylistAccessor)o).getUniqueIdentifier();
			// Only the ids are compared; the name, titles and metadata are ignored.
			isEqual = uid.equals(mId);
		}
		return isEqual;
	}
	
	@Override
	public int hashCode() {
		// Hashing mId matches equals, so equal accessors produce equal hashes.
		return mId.hashCode();
	}
	
	private class PlaylistGetter {
		
		private ModelProviderQueuedTaskHelper mTaskHelper;
		private UrlReceiver mUrlReceiver;
		
		public PlaylistGetter(Context context, UrlReceiver urlReceiver) {
			mTaskHelper = new ModelProviderQueuedTaskHelper(context);
			// The preference is read on each request, so a change applies to the next URL fetch.
			boolean alwaysLowBitrate = isAlwaysLowBitratePreferenceSet(context);
			Log.d(TAG, "always low bitrate: " + alwaysLowBitrate);
			ModelProviderTask task;
			// Both branches pass the metadata's version pid as the feed id.
			if(getMetaData().isOnDemand()) {
				task = new GetPlaylistTask(getMetaData().getVersionPid(),alwaysLowBitrate);
			} else {
				task = new GetCheckedHLSPlaylistTask(getMetaData().getVersionPid(),alwaysLowBitrate);
			}
			
			mTaskHelper.addTask(task);
			mUrlReceiver = urlReceiver;
		}
		
		public void onPlaylistRetreived(String url) {
			mUrlReceiver.onUrlReceived(url);
			mTaskHelper.close();
		}
		
		public void onRetrievePlaylistFailed() {
			mUrlReceiver.onUrlReceivedFailed();
			mTaskHelper.close();
		}
		
		private boolean isAlwaysLowBitratePreferenceSet(Context context) {
			// Missing preference reads as false.
			boolean alwaysLowBitrate = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_always_low_bitrate", false); 
			return alwaysLowBitrate;
		}
		
		private class GetCheckedHLSPlaylistTask extends GetFeedModelTaskBase<String> {

			public GetCheckedHLSPlaylistTask(String id, boolean alwaysLowBitrate) {
				super(CheckedHLSPlaylistFeed.class, new CheckedHLSPlaylistFeed.Params(id, alwaysLowBitrate));
			}

			@Override
			protected void onModelLoaded(String urlString) {
				// The checked HLS feed yields the URL string directly.
				onPlaylistRetreived(urlString);
			}

			@Override
			public void onFail(ModelProviderException exception) {
				onRetrievePlaylistFailed();
			}
		}
		
		private class GetPlaylistTask extends GetFeedModelTaskBase<MediaSelectorCursor> {

			public GetPlaylistTask(String id, boolean alwaysLowBitRate) {
				super(AudioMediaSelectorFeed.class, new AudioMediaSelectorFeed.Params(id, alwaysLowBitRate));
			}
			
			@Override
			protected void onModelLoaded(MediaSelectorCursor media) {
				if(media != null) {
					// The fully qualified name is needed because this package's own MediaSelector
					// also declares a nested Connection.
					uk.co.quarator.android.iplayerradio.mediaselector.MediaSelector.Connection connection = media.getNextConnection();
					if(connection != null) {
						String url = connection.getHref();
						onPlaylistRetreived(url);
						// The return means the failure call below runs only when the media is null
						// or has no next connection.
						return;
					}
				}
				onRetrievePlaylistFailed();
			}
			
			@Override
			public void onFail(ModelProviderException exception) {
				onRetrievePlaylistFailed();
			}
		}
	}
	
	private class ModelProviderQueuedTaskHelper {
		private ModelProviderActivityHelper mModelProviderActivityHelper;
		private BackgroundTaskQueue mBackgroundTaskQueue = new BackgroundTaskQueue();
		
		public ModelProviderQueuedTaskHelper(Context context) {
			// The activity helper is given the same queue that addTask fills.
			mModelProviderActivityHelper = new ModelProviderActivityHelper(context,mBackgroundTaskQueue);
		}
		
		public void addTask(ModelProviderTask task) {
			mBackgroundTaskQueue.addTask(task);
		}
		
		public void close() {
		}
	}
}
