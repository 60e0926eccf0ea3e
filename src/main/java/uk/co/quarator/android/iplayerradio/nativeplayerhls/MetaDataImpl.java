/*
 * Holds the fixed metadata of a playable item: episode, version and station identifiers, plus
 * on-demand, clip and podcast flags. The constructor sets every value and the getters return them
 * unchanged; the fields are package-private and have no setters, so only code in this package can
 * change them after construction.
 */
package uk.co.quarator.android.iplayerradio.nativeplayerhls;

public class MetaDataImpl implements Playable.MetaData {
    String episodePid;
    String versionPid;
    String stationId;
    boolean isOnDemand;
    boolean isClip;
    boolean isPodCast;

    public MetaDataImpl(String episodePid, String versionPid, String stationId, boolean isOnDemand, boolean isClip, boolean isPodCast) {
        this.episodePid = episodePid;
        this.versionPid = versionPid;
        this.stationId = stationId;
        this.isOnDemand = isOnDemand;
        this.isClip = isClip;
        this.isPodCast = isPodCast;
    }

    @Override
    public boolean isClip() {
        return isClip;
    }

    @Override
    public String getEpisodePid() {
        return episodePid;
    }

    @Override
    public String getVersionPid() {
        return versionPid;
    }

    @Override
    public boolean isOnDemand() {
        return isOnDemand;
    }

    @Override
    public String getStationId() {
        return stationId;
    }

    @Override
    public boolean isPodCast() {
        return isPodCast;
    }
}
