/*
 * Gson target that mirrors the mediaselector JSON, with private fields filled by the
 * SerializedName keys and numbers held as strings. createMediaSelector converts it into a
 * MediaSelector, parsing those strings and freezing each Media once all its connections are added.
 */
package uk.co.quarator.android.iplayerradio.mediaselector;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class MediaSelectorResponse {

    @SerializedName("media")
    private List<Media> mMedia;
    
    @SuppressWarnings("unused")
    private static class Media {
        @SerializedName("service")
        private String mService;
        @SerializedName("bitrate")
        private String mBitrate;
        @SerializedName("expires")
        private Date mExpires;
        @SerializedName("connection")
        private List<Connection> mConnections;
    }
    
    @SuppressWarnings("unused")
    private static class Connection {
        @SerializedName("transferFormat")
        private String mTransferFormat;
        @SerializedName("href")
        private String mHref;
        @SerializedName("protocol")
        private String mProtocol;
        @SerializedName("dwp")
        private String mDwp;
        @SerializedName("priority")
        private String mPriority;
    }
    
    public MediaSelector createMediaSelector() {
        MediaSelector ms = new MediaSelector();
        
        for(Media media:mMedia) {
            MediaSelector.Media mediaDst = ms.addMedia(Integer.valueOf(media.mBitrate), media.mExpires, media.mService);
            List<Connection> connections = media.mConnections;
            for(Connection conn:connections) {
                
                // A missing dwp or priority falls back to 0 or 255; a non-numeric string throws
                // NumberFormatException from Integer.valueOf.
                int dwp = conn.mDwp == null ? MediaSelector.DEFAULT_DWP : Integer.valueOf(conn.mDwp);
                int priority = conn.mPriority == null ? MediaSelector.DEFAULT_PRIORITY : Integer.valueOf(conn.mPriority);
                mediaDst.addConnection(dwp, priority, conn.mProtocol, conn.mHref, conn.mTransferFormat);
            }
            // Freeze must come after the last addConnection, which throws once frozen; it
            // rebalances dwp and sorts the connections for selection.
            mediaDst.freeze();
        }
        
        return ms;
    }
}
