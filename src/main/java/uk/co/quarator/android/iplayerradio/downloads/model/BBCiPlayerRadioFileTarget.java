/*
 * Places each downloaded asset in a folder per media ID under the app's external downloads
 * directory, named after the last path segment of the asset URL. create adds a .nomedia file
 * beside each asset, and remove deletes the asset through FileTarget and then tidies up the
 * .nomedia file and the folder.
 */
package uk.co.quarator.android.iplayerradio.downloads.model;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import co.uk.miraria.downloader.data.DownloadAssetData;
import co.uk.miraria.downloader.data.DownloadData;
import co.uk.miraria.downloader.target.FileTarget;

import java.io.File;
import java.io.IOException;

public class BBCiPlayerRadioFileTarget extends FileTarget {
	
	private static final String TAG = BBCiPlayerRadioFileTarget.class
			.getCanonicalName();

	private Context context;

	public BBCiPlayerRadioFileTarget(Context context) {
		this.context = context;
	}

	@Override
	protected String getDirectory(DownloadData download,
			DownloadAssetData asset) {
		// For media ID "m1" this gives the app's external files dir plus "Download/m1", the value
		// of Environment.DIRECTORY_DOWNLOADS.
		File downloadsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		File mediaDir = new File(downloadsDir, download.getMediaId());
		return mediaDir.getAbsolutePath();
	}

	@Override
	protected String getName(DownloadData download, DownloadAssetData asset) {
		Uri uri = Uri.parse(asset.getUrl());
		// A URL ending in "/audio/ep1.mp3?x=1" gives "ep1.mp3", as the query is not part of the
		// path.
		return uri.getLastPathSegment();
	}

	/**
	 * Removes the file, the no media file if it is the only file left, and the directory if it was empty.
	 */
	@Override
	public void remove(DownloadData download, DownloadAssetData asset)
			throws IOException {
		super.remove(download, asset);
		File directory = new File(getDirectory(download, asset));
		// list() returns null when the path is not a directory or cannot be read; both checks
		// below treat null as nothing to tidy.
		String[] children = directory.list();

		// If the only file in the directory is the nomedia file we can delete this too.
		boolean singleNomediaFile = children != null && children.length == 1
				&& ".nomedia".equals(children[0]);

		if (singleNomediaFile) {
			File nomediaFile = new File(directory,
					".nomedia");

			if (nomediaFile.exists())
				nomediaFile.delete();
		}
		// Uses the listing taken before any .nomedia deletion, so the directory is deleted only if
		// it was already empty when listed.
		boolean emptyDirrectory = children != null && children.length ==0;
		
		if (emptyDirrectory)
			directory.delete();
	}
	
	@Override
	public String create(DownloadData download, DownloadAssetData asset)
			throws IOException {
		String ret = super.create(download, asset);

		File directory = new File(getDirectory(download, asset));
		File nomediaFile = new File(directory,
				".nomedia");
		// createNewFile returns false when the file already exists, so repeated create calls for
		// assets in the same folder succeed.
		nomediaFile.createNewFile();

		return ret;
	}

}
