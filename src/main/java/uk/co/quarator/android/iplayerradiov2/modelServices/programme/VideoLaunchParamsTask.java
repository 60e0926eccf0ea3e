/*
 * Loads a programme through ProgrammeDetailTask and turns it into VideoLaunchParams. The media set
 * comes from the Bitrate and config, the playlist URL from the programme id, and the Video from
 * the play version's duration, subtitle and id. Error handling, validity checks and both enqueue
 * methods are forwarded straight to the inner programme task. Only the loaded listener is held
 * here, and it is read when the programme arrives.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import uk.co.quarator.android.iplayerradiov2.dataaccess.FeedManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.Bitrate;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Config;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Video;
import uk.co.quarator.android.iplayerradiov2.model.VideoLaunchParams;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class VideoLaunchParamsTask implements uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<VideoLaunchParams> {

	private final uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Programme> programmeTask;
	/**
	 * Read when the programme loads, so it may be set after construction. If it is still null, the
	 * built parameters are discarded.
	 */
	private ModelLoadedListener<VideoLaunchParams> loadedListener;

	public VideoLaunchParamsTask(ProgrammeId programmeId, final Bitrate videoQuality, FeedManager feedManager) {
		// Config is captured once at construction, so every build call uses the config current
		// when the task was created.
		final Config config = feedManager.getFeedContext().getConfig();
		programmeTask = createProgrammeTask(programmeId, feedManager);
		// The inner task's listener is installed in the constructor, before any caller listener
		// exists. The null check below covers a load with no listener yet.
		programmeTask.setOnModelLoadedListener(new ModelLoadedListener<Programme>(){
			@Override
			public void onModelLoaded(Programme programme) {
				VideoLaunchParams clipExoPlayerWrapperVideoTemplate = build(programme, videoQuality, config);
				if (loadedListener != null) {
					loadedListener.onModelLoaded(clipExoPlayerWrapperVideoTemplate);
				}
			}});
	}

	private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<Programme> createProgrammeTask(ProgrammeId programmeId, FeedManager feedManager) {
		return new ProgrammeDetailTask(programmeId, feedManager);
	}

	@Override
	public void setOnModelLoadedListener(ModelLoadedListener<VideoLaunchParams> listener) {
		this.loadedListener = listener;
	}

	@Override
	public void setOnErrorListener(ErrorListener errorListener) {
		this.programmeTask.setOnErrorListener(errorListener);
	}

	@Override
	public void setValidityChecker(ValidityCheck validityCheck) {
		this.programmeTask.setValidityChecker(validityCheck);
	}

	@Override
	public void enqueueAtFront(TaskQueue queue) {
		this.programmeTask.enqueueAtFront(queue);
	}

	@Override
	public void enqueue(TaskQueue queue) {
		this.programmeTask.enqueue(queue);
	}

	/**
	 * Public, so it can also be called without loading. It never reads the loaded listener.
	 */
	public VideoLaunchParams build(Programme programme, final Bitrate videoQuality, final Config config) {
		VideoLaunchParams videoLaunchParams = new VideoLaunchParams();
		videoLaunchParams.mediaSet = getMediaSetString(videoQuality, config);
		// The playlist URL is built from the programme id, while the Video below carries the play
		// version id.
		videoLaunchParams.playlistUrl = config.getMediaPlaylistUrlBuilder().applyExtraParams(programme.getId().stringValue());
		videoLaunchParams.video = getVideo(programme);

		return videoLaunchParams;
	}

	private Video getVideo(Programme programme) {
		Video video = new Video();
		// The long duration is divided by 1000 before the cast to int, so the remainder is
		// truncated: 125500 becomes 125.
		video.setDuration((int) (programme.getPlayVersionDuration() / 1000l));
		video.setTitle(programme.getDisplaySubtitle());
		video.setVpid(programme.getPlayVersionId().stringValue());
		return video;
	}

	private String getMediaSetString(Bitrate videoQuality, Config config) {
		String mediaSet;
		// Switching on a null Bitrate throws NullPointerException. Every value other than high and
		// debug_ios_hi falls to the low media set.
		switch (videoQuality) {
		case high:
			mediaSet = config.getMediaSetHi();
			break;
		case debug_ios_hi:
			// Uses a fixed media set string here instead of a config value.
			mediaSet = "apple-iphone4-ipad-hls-3g";
			break;
		default:
			mediaSet = config.getMediaSetLo();
		}
		return mediaSet;
	}
}
