/*
 * Represents an already downloaded podcast episode as a Playable, carrying the local file URL,
 * image URL, id, name and title, and is Parcelable so it can be passed between components. Async
 * requests answer on the main looper. The URL is handed over only if the file still exists on
 * disk, and network usage is always reported as false because playback is local. Equality and
 * hashing use only the id.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import uk.co.quarator.android.iplayerradio.nativeplayerhls.MetaDataImpl;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.Playable;
import uk.co.quarator.android.iplayerradio.util.Log;

public class DownloadedPodcastPlayable implements Playable, Parcelable {

	private static final String TAG = DownloadedPodcastPlayable.class.getName();
	private final String mUrl;
	/**
	 * Bound to the main looper so receiver callbacks run on the UI thread whatever thread made the
	 * request.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final String mId;
	private final String mName;
	private final String mImageUrl;
	private final String mTitle;

	/**
	 * Fields are read in the same order writeToParcel writes them: url, imageUrl, id, name, title.
	 */
	public DownloadedPodcastPlayable(Parcel in) {
		mUrl = in.readString();
		mImageUrl = in.readString();
		mId = in.readString();
		mName = in.readString();
		mTitle = in.readString();
		createMetaData();
	}

	public DownloadedPodcastPlayable(String url, String imageUrl, String id, String title, String name) {
		mUrl = url;
		mImageUrl = imageUrl;
		mId = id;
		mName = name;
		mTitle = title;
		createMetaData();
	}

	@Override
	public void getUrlAsync(final UrlReceiver receiver) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				File file = new File(Uri.parse(mUrl).getPath());
				if (file.exists()) {
					receiver.onUrlReceived(mUrl);
				} else {
					Log.d(TAG, "The download has been removed!: " + mUrl);
					receiver.onUrlReceivedFailed();
				}
			}
		});
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	/**
	 * The subtitle returns the same value as getName.
	 */
	@Override
	public String getSubTitle() {
		return mName;
	}

	@Override
	public String getUniqueIdentifier() {
		return mId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	private void createMetaData() {
		// Both constructors build the same fixed metadata, so it does not depend on any field.
		mMetaData = new MetaDataImpl(null, null, null, true, false, true);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUrl);
		dest.writeString(mImageUrl);
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mTitle);
	}

	public static final Parcelable.Creator<DownloadedPodcastPlayable> CREATOR = new Parcelable.Creator<DownloadedPodcastPlayable>() {
		public DownloadedPodcastPlayable createFromParcel(Parcel in) {
			return new DownloadedPodcastPlayable(in);
		}

		public DownloadedPodcastPlayable[] newArray(int size) {
			return new DownloadedPodcastPlayable[size];
		}
	};

	private MetaData mMetaData;

	public void requestNetworkUsageInfo(final NetworkUsageInfoReceiver receiver) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Downloaded files are played from local storage
				receiver.onNetworkUsageInfoReceived(false);
			}
		});
	}

	@Override
	public MetaData getMetaData() {
		return mMetaData;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof DownloadedPodcastPlayable)) {
			return false;
		}
		// Two instances are equal when their ids match, consistent with hashCode below.
		return ((DownloadedPodcastPlayable) o).getUniqueIdentifier().equals(mId);
	}

	@Override
	public int hashCode() {
		return mId.hashCode();
	}
}
