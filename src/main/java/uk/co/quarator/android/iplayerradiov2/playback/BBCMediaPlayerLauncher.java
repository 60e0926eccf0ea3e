/*
 * Fetches launch parameters for a programme in the background and passes them to the external
 * media player through an explicit intent. launchBBCMediaPlayer resolves the model services, picks
 * a bitrate for the activity and starts a task with canLaunch passed to doWhile. When the task
 * finishes, it creates a fresh launcher whose not-installed callback shows the install dialog.
 * startPlaylist then puts the media set, the playlist URL and an encoded, Gson-serialised playlist
 * object into extras and starts the component named by two string resources.
 */
package uk.co.quarator.android.iplayerradiov2.playback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.Gson;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.Bitrate;
import uk.co.quarator.android.iplayerradiov2.lookup.ModelServicesLookup;
import uk.co.quarator.android.iplayerradiov2.model.Video;
import uk.co.quarator.android.iplayerradiov2.model.VideoLaunchParams;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public final class BBCMediaPlayerLauncher {

    /**
     * Package-private and null until set; when it is unset, startPlaylist does not report a
     * missing player.
     */
    MediaPlayerNotInstalledCallback mediaPlayerNotInstalledCallback;

    public interface MediaPlayerNotInstalledCallback {
        void onMediaPlayerNotInstalled();
    }

    public static void launchBBCMediaPlayer(ProgrammeId programmeId, final Activity activity, TaskQueue queue, ServiceTask.Condition canLaunch) {
        ModelServices services = ModelServicesLookup.resolveModelServices(activity);
        Bitrate bitrate = Bitrate.select(activity);
        services.getProgrammeServices().createVideoLaunchParamsTask(programmeId, bitrate, queue).whenFinished(new ServiceTask.WhenFinished<VideoLaunchParams>() {
            @Override
            public void whenFinished(VideoLaunchParams result) {
                // A new launcher is created for each finished task, so its callback captures the
                // activity of this call.
                BBCMediaPlayerLauncher mediaPlayerLauncher = new BBCMediaPlayerLauncher();
                mediaPlayerLauncher.setMediaPlayerNotInstalledCallback(new MediaPlayerNotInstalledCallback() {
                    @Override
                    public void onMediaPlayerNotInstalled() {
                        BBCMediaPlayerInstallHelper.showInstallMediaPlayerDialog(activity);
                    }
                });
                mediaPlayerLauncher.startPlaylist(activity, result);
            }
        }).doWhile(canLaunch).start();
    }

    public void setMediaPlayerNotInstalledCallback(MediaPlayerNotInstalledCallback mediaPlayerNotInstalledCallback) {
        this.mediaPlayerNotInstalledCallback = mediaPlayerNotInstalledCallback;
    }

    public void startPlaylist(Activity activity, VideoLaunchParams result) {
        Video video = result.video;
        BBCMediaPlayerPlaylistGson playlist = createPlaylist(video);
        Intent intent = new Intent();

        String pkg = activity.getString(R.string.mediaplayer_package_name);
        String className = activity.getString(R.string.media_player_intent_class);

        // Because the intent names one explicit component, startActivity throws
        // ActivityNotFoundException when the player is absent instead of offering other apps.
        intent.setComponent(new ComponentName(pkg, className));
        intent.putExtra("mediaset", result.mediaSet);
        intent.putExtra("pObj", encodePlaylistObject(playlist));
        intent.putExtra("playlistUrl", result.playlistUrl);
        // NEW_TASK starts the player activity in its own task rather than on this app's back
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no callback set, a missing player is silently ignored.
            if (mediaPlayerNotInstalledCallback != null) {
                mediaPlayerNotInstalledCallback.onMediaPlayerNotInstalled();
            }
        }
    }

    /**
     * The playlist holds a single item carrying the video's vpid and duration, plus the video's
     * title.
     */
    private BBCMediaPlayerPlaylistGson createPlaylist(Video video) {
        return new BBCMediaPlayerPlaylistGson(video.getVpid(), video.getDuration(), video.getTitle());
    }

    private String encodePlaylistObject(BBCMediaPlayerPlaylistGson playlist) {
        Gson gson = new Gson();
        String json = gson.toJson(playlist);
        // The pObj extra carries the Encoder output, not the raw JSON.
        return Encoder.encode(json);
    }
}
