/*
 * Prompts the user to install the media player app and, if they agree, opens the store page for
 * it. showInstallMediaPlayerDialog builds a two-button dialog, and only the positive button leads
 * on to onInstallMediaPlayer. That method builds a market URL from two string resources and starts
 * a VIEW intent. If no activity can handle the URL, it shows a single-button notice instead.
 */
package uk.co.quarator.android.iplayerradiov2.playback;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import uk.co.quarator.android.iplayerradio.R;

public final class BBCMediaPlayerInstallHelper {

    public static void showInstallMediaPlayerDialog(final Context context) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onInstallMediaPlayer(context);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.install_bbc_media_player);
        builder.setMessage(R.string.install_media_player_message);
        builder.setPositiveButton(R.string.media_player_install, onClickListener);
        // A null listener makes the later button simply close the dialog with no further action.
        builder.setNegativeButton(R.string.media_player_install_later, null);
        builder.create().show();
    }

    private static void onInstallMediaPlayer(Context context) {
        try {
            String pkg = context.getString(R.string.mediaplayer_package_name);
            // The package name is appended straight onto the scheme URL resource, so that resource
            // must end exactly where the package name belongs.
            String url = context.getString(R.string.market_scheme_url) + pkg;
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app can handle the market URL, such as on a device without
            // an app store.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.appstore_missing_message);
            builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
}
