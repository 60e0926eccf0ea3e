package uk.co.quarator.android.iplayerradio.videoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.media.MediaSet;
import uk.co.quarator.android.iplayerradiov2.playback.Encoder;

/**
 * Class use to play a {@code Video} into the external app.
 */
public class BBCMediaPlayer {

    // Hide default constructor
    private BBCMediaPlayer() {
    }

    /**
     * Starts playing a {@code Video} through the BBC Media Player,
     * returns {@code true} if app is available.
     *
     * @param context     {@code Context} to use.
     * @param video       The {@code Video} to play.
     * @param playlistUrl the playlist url.
     * @return {@code true} if the Media Player activity was started.
     */
    public static boolean startVideoWithDialogue(final Activity context, final Video video, final String playlistUrl) {
        // The media set is chosen from the current connection before anything is launched, so the
        // player receives one that suits the network in use now.
        final MediaSet mediaSet = MediaSet.getAppropriateMediaSetForConnection(context);
        BBCMediaPlayerPlaylistGson playlistObj = createPlaylist(video);
        Intent intent = new Intent();
        String packageName = context.getString(R.string.mediaplayer_package_name);
        String intentClass = context.getString(R.string.media_player_intent_class);
        // The target activity is named explicitly from string resources, so no other app can
        // answer this intent. If the package is absent, startActivity throws instead of showing a
        // chooser.
        ComponentName aampComponent = new ComponentName(packageName, intentClass);
        intent.setComponent(aampComponent);
        intent.putExtra("mediaset", mediaSet.toString());
        // The playlist goes across as Encoder-encoded JSON under "pObj", not as separate extras,
        // so the receiving player must decode it the same way.
        intent.putExtra("pObj", encodePlaylistObject(playlistObj));
        intent.putExtra("playlistUrl", playlistUrl);
        // NEW_TASK starts the player in its own task rather than stacking it on this app's back
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            showInstallDialogue(context);
        }
        return false;
    }

    /**
     * Display a {@code AlertDialog} that will redirect to the Play Store to
     * install the BBC Media Player.
     *
     * @param context {@code Context} to use.
     */
    private static void showInstallDialogue(final Activity context) {
        // The listener captures the Activity, so the Play Store launch uses the same context that
        // showed the dialog.
        final DialogInterface.OnClickListener onInstallMediaPlayer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onInstallMediaPlayer(context);
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.install_bbc_media_player);
        builder.setMessage(R.string.install_media_player_message);
        builder.setPositiveButton(R.string.media_player_install, onInstallMediaPlayer);
        // A null listener on the negative button just lets the dialog close with no further
        // action.
        builder.setNegativeButton(R.string.media_player_install_later, null);

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Create a {@link BBCMediaPlayerPlaylistGson} with the given {@code video}
     * that will be passed to MP in json format using encoded parameters.
     *
     * @param video {@code Video} to create the object with.
     * @return the playlist object for the given video.
     */
    private static BBCMediaPlayerPlaylistGson createPlaylist(Video video) {
        // Only one video is wrapped per playlist; vpid, duration and title are copied as they are,
        // and null values pass straight through.
        return new BBCMediaPlayerPlaylistGson(video.getVpid(), video.getDuration(),
                                              video.getTitle());
    }

    /**
     * Change the encoding of the given {@code playlistObj} to json string.
     *
     * @param playlistObj playlist object to encode
     * @return the object in encoding string representation
     */
    private static String encodePlaylistObject(BBCMediaPlayerPlaylistGson playlistObj) {
        // A new Gson per call is cheap here; the field names of BBCMediaPlayerPlaylistGson become
        // the JSON keys, so renaming them changes what the player receives.
        final Gson gson = new Gson();
        final String json = gson.toJson(playlistObj);
        return Encoder.encode(json);
    }

    /**
     * Launches the activity to install the Media Player from Android Market.
     *
     * @param context {@code Context} to use.
     */
    protected static void onInstallMediaPlayer(Context context) {
        try {
            String marketScheme = context.getString(R.string.market_scheme_url);
            String mpPackage = context.getString(R.string.mediaplayer_package_name);
            // The market scheme and package name are joined by plain concatenation, so the scheme
            // resource must end exactly where the package id should begin.
            Uri marketUri = Uri.parse(marketScheme + mpPackage);
            Intent showInMarketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            context.startActivity(showInMarketIntent);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.appstore_missing_message);
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
