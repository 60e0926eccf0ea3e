package uk.co.quarator.android.iplayerradio.downloads;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.descriptor.DownloadAssetDescriptor;
import co.uk.miraria.downloader.descriptor.DownloadDescriptor;
import co.uk.miraria.downloader.error.DownloadError;
import co.uk.miraria.downloader.helper.DownloadAdapterHelper;
import co.uk.miraria.downloader.helper.stack.DownloadStack;
import co.uk.miraria.downloader.helper.stack.DownloadStackRelation;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.client.DownloadQueueClient;
import co.uk.miraria.downloader.queue.client.DownloadQueueClientListener;
import co.uk.miraria.downloader.state.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers used for querying downloads.
 *
 */

public class DownloadAgentUtils {
	
	/**
	 * These are bit flags, so one result can carry both an image and an audio error. For example,
	 * 0x01 | 0x08 = 9.
	 */
	public static int DELETION_ERROR_FLAG_IMAGE_DOESNT_EXIST 	= 0x01;
	public static int DELETION_ERROR_FLAG_AUDIO_DOESNT_EXIST 	= 0x02;
	public static int DELETION_ERROR_FLAG_IMAGE_DELETE_FAILED 	= 0x04;
	public static int DELETION_ERROR_FLAG_AUDIO_DELETE_FAILED 	= 0x08;
	
	/**
	 * call this to go through a series of downloads and get the bits that are finished.
	 * 
	 * @param result where to put the result
	 * @param stackRelator allows differentiation between separate items in the download queue
	 * @param stackComparator sorts them once they've been grouped
	 * @param downloads contains a collection of all the downloads
	 * @return reference to the result, passed in
	 * @see IDownloadStack
	 */
	public static List<IDownloadStack> getCompletedDownloads(	List<IDownloadStack> result,
																DownloadStackRelation stackRelator,
																Comparator<Download> stackComparator, 
																Iterable<Download> downloads) {
		List<Object> objResult = new ArrayList<Object>();
		DownloadAdapterHelper.getCompletedDownloads(objResult, stackRelator, stackComparator, downloads);
		homogeniseList(result, objResult, stackRelator);
		return result;
	}

	private static void homogeniseList(List<IDownloadStack> result, List<Object> objResult, DownloadStackRelation stackRelator) {
		// The result list is cleared first, so whatever the caller passed in is replaced.
		result.clear();
		for (Object obj : objResult) {
			IDownloadStack stack;
			// The helper returns a mix of single Downloads and DownloadStacks; both are wrapped so
			// callers see only IDownloadStack. Other types are dropped.
			if (obj instanceof Download) {
				Download download = (Download)obj;
				String id = stackRelator.getStackId(download);
				stack = new SingleDownloadWrapper(id, download);
				result.add(stack);
			} else if (obj instanceof DownloadStack) {
				DownloadStack dlStack = (DownloadStack)obj;
				stack = new DownloadStackWrapper(dlStack);		
				result.add(stack);				
			}
		}
	}
	
	
	/**
	 * get all completed downloads in one of these groups.
	 * 
	 * @param result where to put the result
	 * @param stackId only get this group
	 * @param stackRelation only find items in this group
	 * @param comparator sort the results
	 * @param downloads all the downloads to be examined
	 * @return reference to result, passed in.
	 */
	public static List<IDownloadStack> getCompletedDownloadStack(	List<IDownloadStack> result,
																	String stackId,
																	DownloadSeriesStackRelation stackRelation,
																	Comparator<Download> comparator,
																	DownloadQueueClient downloads) {
		List<Object> objResult = new ArrayList<Object>();
		DownloadAdapterHelper.getCompletedDownloadStack(objResult, stackId, stackRelation, comparator, downloads);
		homogeniseList(result, objResult, stackRelation);
		return result;
	}

	
	
	/**
	 * simple progress
	 * 
	 * @param download having its progress examined
	 * @return 0-100
	 */
	public static int getDownloadProgress(Download download) {
		// The ratio is taken in double so integer division doesn't truncate it to 0. For example,
		// 250 of 1000 bytes gives 25. A total of 0 gives NaN, which casts to 0.
		return (int)((double)download.getCurrentBytes() / (double)download.getTotalBytes() * 100.0d);
	}
	
	
	public static int deleteDownloadFromFileSystem(Download download) {
		
		int errorFlags = 0x00;
		
		// Both assets must exist on the download, since getFile is called on the result with no
		// null check.
		String imageFileLoc = download.getAssetById(DownloadAssetKeys.image.name()).getFile();
		String audioFileLoc = download.getAssetById(DownloadAssetKeys.audio_file.name()).getFile();
		
		File imageFile = new File(imageFileLoc);
		if (imageFile.exists()) {
			// Delete failures are recorded as flags rather than thrown, and the audio file is
			// still attempted.
			if (imageFile.delete() == false) {
				errorFlags |= DELETION_ERROR_FLAG_IMAGE_DELETE_FAILED;
			}
		} else {
			errorFlags |= DELETION_ERROR_FLAG_IMAGE_DOESNT_EXIST;
		}

		File audioFile = new File(audioFileLoc);
		if (audioFile.exists()) {
			if (audioFile.delete() == false) {
				errorFlags |= DELETION_ERROR_FLAG_AUDIO_DELETE_FAILED;
			}
		} else {
			errorFlags |= DELETION_ERROR_FLAG_AUDIO_DOESNT_EXIST;
		}

		return errorFlags;
	}
	
	
	/**
	 * not progressing for one reason or another?
	 * 
	 * @param download having its state checked
	 * @return interrupted?
	 */
	public static boolean isInterruptedDownload (Download download) {
		DownloadState downloadState = download.getState();
		// ERROR counts as interrupted whatever its severity; STOP_PENDING is included along with
		// STOPPED.
		if (		downloadState == DownloadState.ERROR		
				||	downloadState == DownloadState.STOP_PENDING
				||	downloadState == DownloadState.STOPPED ) return true;
		return false;
	}

	/**
	 * is this download in an unrecoverable error state?
	 * @param download
	 * @return true if it's unrecoverable, false otherwise
	 */
	public static boolean isFailedDownload (Download download) {
		boolean failed = false;
		DownloadState downloadState = download.getState();
		if (		downloadState == DownloadState.ERROR) {
			DownloadError error = download.getError();
			// Only an ERROR state whose severity is not RECOVERABLE counts as failed.
			if (error.getSeverity() != DownloadError.Severity.RECOVERABLE) failed = true;
		}
		return failed; 
	}
	

	/**
	 * builds a download descriptor from an existing download,
	 * copying its assets and metadata
	 * 
	 * @param download
	 * @return
	 */
	public static DownloadDescriptor createDownloadDescriptor(Download download) {

		DownloadDescriptor desc = new DownloadDescriptor(download.getMediaId());

		// Only each asset's id and URL are copied into the new descriptor, followed by the
		// metadata.
		for(int i=0; i < download.getAssetCount(); i++) {
			DownloadAsset asset = download.getAsset(i);

			DownloadAssetDescriptor assetDesc = new DownloadAssetDescriptor(asset.getAssetId(), asset.getUrl());
			desc.addAsset(assetDesc);
		}
		desc.getMetadata().set(download.getMetadata());
		return desc; 
	}
	
	
	public interface IDownloadStack {
		public Download get(int index);
		public int size();
		public long getTotalBytes();
		public String getId();
		public Download getPrimaryDownload();
	}
	
	private static class DownloadStackWrapper extends DownloadStack implements IDownloadStack {

		public DownloadStackWrapper(DownloadStack stack) {
			super(stack.getId());
			// The wrapper copies the stack's downloads into itself, so later changes to the source
			// stack are not seen.
			for (int i = 0; i < stack.size(); i++) {
				addDownload(stack.get(i));
			}
		}	
	}

	
	private static class SingleDownloadWrapper implements IDownloadStack {

		private String mId;
		private Download mDownload;
		
		public SingleDownloadWrapper (String id, Download downlaod) {
			mId = id;
			mDownload = downlaod;
		}

		@Override
		public String getId() {
			return mId;
		}

		@Override
		public Download getPrimaryDownload() {
			return mDownload;
		}

		@Override
		public Download get(int index) {
			// Index 0 is the only valid index, which matches size() being 1.
			if (index != 0) throw new IndexOutOfBoundsException("only 1 download in this container");
			return mDownload;
		}

		@Override
		public int size() {
			return 1;
		}

		@Override
		public long getTotalBytes() {
			return mDownload.getTotalBytes();
		}
		
	}

	/**
	 * This holds no-op versions of every listener method so a subclass overrides only what it
	 * needs. It is an inner class, so it needs an enclosing DownloadAgentUtils instance.
	 */
	public class DownloadQueueClientListenerAdapter implements DownloadQueueClientListener {

		@Override
		public void onDownloadsChanged() {
		}

		@Override
		public void onDownloadStateChanged(Download download) {
		}

		@Override
		public void onDownloadAssetStateChanged(Download download, DownloadAsset downloadAsset) {
		}

		@Override
		public void onNetworkAvailable(boolean networkAvailable) {
		}

		@Override
		public void onStorageAvailable(boolean storageAvailable) {
		}

		@Override
		public void onServiceAvailable(boolean serviceAvailable) {
		}

		@Override
		public void onEnvironmentValid(boolean environmentValid) {
		}

		@Override
		public void onMetadataUpdated(Metadata metadata) {
		}
		
	}

}
