/*
 * Describes an item the player can play: its display text, a unique identity and descriptive
 * metadata. The stream URL and the network-usage permission are delivered asynchronously through
 * the nested receiver interfaces instead of as return values.
 */
package uk.co.quarator.android.iplayerradio.nativeplayerhls;

public interface Playable
{
    String getName();
    String getTitle();
    String getSubTitle();
    void getUrlAsync(UrlReceiver urlReceiver);
    String getUniqueIdentifier();
    MetaData getMetaData();
    void requestNetworkUsageInfo(NetworkUsageInfoReceiver networkUsageInfoReceiver);

    interface MetaData
    {
        boolean isClip();
        boolean isOnDemand();
        boolean isPodCast();
        String getStationId();
        String getVersionPid();
        String getEpisodePid();
    }

    /**
     * Exactly one of these two methods is expected per getUrlAsync request: one reports success
     * and the other reports failure.
     */
    interface UrlReceiver
    {
        void onUrlReceived(String url);
        void onUrlReceivedFailed();
    }

    interface NetworkUsageInfoReceiver
    {
        void onNetworkUsageInfoReceived(boolean isNetworkUsageAllowed);
    }
}
