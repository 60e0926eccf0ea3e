/*
 * Maps a Gson-deserialized media list onto a MediaSelector. createMediaSelector walks each Media
 * entry, registers it with its parsed bitrate, expiry and service, and adds each of its
 * connections, defaulting missing dwp and priority values; each media is frozen once its
 * connections are in.
 */
package uk.co.quarator.android.iplayerradio.model.config;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.util.MediaSelector;

public class MediaSelectorResponse {

    @SerializedName("media")
    private List<Media> mMedia;

    public MediaSelector createMediaSelector() {

        MediaSelector ms = new MediaSelector();

        // A response without a media key leaves mMedia null and this loop throws
        // NullPointerException; a media entry without connections fails the same way at the inner
        // loop.
        for (Media media : mMedia) {
            // Bitrate arrives as a string, and Integer.valueOf throws NumberFormatException if it
            // is null or not a whole number, which aborts the whole build.
            MediaSelector.Media mediaDst = ms.addMedia(Integer.valueOf(media.mBitrate),
                                                       media.mExpires, media.mService);

            List<Connection> connections =
                                           media.mConnections;

            for (Connection conn : connections) {
                // A missing dwp becomes 0 and a missing priority becomes 0xff, which is 255; any
                // value that is present must parse as an integer.
                mediaDst.addConnection(conn.mDwp == null ? 0 : Integer.valueOf(conn.mDwp),
                                       conn.mPriority == null ? 0xff : Integer.valueOf(conn.mPriority),
                                       conn.mProtocol,
                                       conn.mHref,
                                       conn.mTransferFormat);

            }

            // Runs only after every connection for this media has been added.
            mediaDst.freeze();
        }

        return ms;
    }

    private static class Media {
        @SerializedName("bitrate")
        private String mBitrate;
        @SerializedName("connection")
        private List<Connection> mConnections;
        @SerializedName("expires")
        private Date mExpires;
        @SerializedName("service")
        private String mService;
    }

    private static class Connection {
        @SerializedName("dwp")
        private String mDwp;
        @SerializedName("href")
        private String mHref;
        @SerializedName("priority")
        private String mPriority;
        @SerializedName("protocol")
        private String mProtocol;
        @SerializedName("transferFormat")
        private String mTransferFormat;
    }
}
