/*
 * Mutable model of a programme at any level (brand, series, episode or clip), filled in through
 * setters. Display title and subtitle are derived lazily from the raw brand, series, title and
 * presentation titles on first read, unless they were set explicitly. The synopsis getters hide
 * any text equal to that subtitle. Grouping ids resolve to a TlecId by fixed priority orders, and
 * expiry state is tied to availability through setWillNeverExpire. Playback goes through a new
 * OnDemandPlayQueueEntryFactory, and only episodes and clips count as playable.
 */
package uk.co.quarator.android.iplayerradiov2.model;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.SynopsisLogic;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DisplayTitleHelper;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.OnDemandPlayQueueEntryFactory;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntryCreator;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;

public class Programme implements ExpandableSynopsisEntity, QueueableItem, UniqueId {
    /**
     * Returned instead of null by the synopsis getters and the secondary display info, and used as
     * the default station name.
     */
    private static final String EMPTY_STRING = "";
    private static final String EPISODE_STRING = "Episode";
    private static final String CLIP_STRING = "Clip";

    private Type type;

    /**
     * Ids start as NULL objects rather than Java null, but only setTlecId maps a null argument
     * back to its NULL object; these setters store null as given.
     */
    private ProgrammeId id = ProgrammeId.NULL;
    private StationId stationId = StationId.NULL;
    private ProgrammeVersionId playVersionId = ProgrammeVersionId.NULL;

    String title;
    String presentationTitle;
    String brandTitle;
    String seriesTitle;

    /**
     * Null means not yet derived, and populateDisplayTitles fills whichever of these is still
     * null, so a value set explicitly always wins.
     */
    String displayTitle;
    String displaySubtitle;

    String shortSynopsis;
    String mediumSynopsis;
    String longSynopsis;
    private String imageTemplateUrl;
    private long playVersionDuration;
    private ProgrammeId clipOfPid;
    private boolean clipFromEpisode;
    private MEDIA_TYPE mediaType;
    private boolean hasGuidance;
    private String parentalGuidanceText;
    TlecId tlecId = TlecId.NULL;
    private boolean downloadable;
    /**
     * Stays false until setAvailability or setWillNeverExpire sets it.
     */
    private boolean available = false;
    private String stationName = EMPTY_STRING;
    private Date releaseDate;
    private boolean willNeverExpire;
    private Date expiryDate;

    public enum Type {
        BRAND,
        SERIES,
        EPISODE,
        CLIP
    }

    public enum MEDIA_TYPE {
        AUDIO,
        VIDEO
    }

    public Type getType() { return type; }

    public ProgrammeId getId() { return id; }

    public StationId getStationId() { return stationId; }

    public ProgrammeVersionId getPlayVersionId() { return playVersionId; }

    @Deprecated
    public String getMediumSynopsis() {
        // The medium synopsis is hidden when it equals the display subtitle, and reading the
        // subtitle may derive it first. For example, a subtitle "Part 1" with synopsis "Part 1"
        // gives an empty string.
        if ((mediumSynopsis != null) && !mediumSynopsis.equals(getDisplaySubtitle())) {
            return mediumSynopsis;
        }
        return EMPTY_STRING;
    }

    public String getShortSynopsis() {
        if ((shortSynopsis != null) && !shortSynopsis.equals(getDisplaySubtitle())) {
            return shortSynopsis;
        }
        return EMPTY_STRING;
    }

    public String getLongSynopsis() {
        if ((longSynopsis != null) && !longSynopsis.equals(getDisplaySubtitle())) {
            return longSynopsis;
        }
        return EMPTY_STRING;
    }

    public long getPlayVersionDuration() {
        return playVersionDuration;
    }

    public String getImageTemplateUrl() { return imageTemplateUrl; }

    public ProgrammeId getClipOfPid() {
        return clipOfPid;
    }

    public boolean isClipFromEpisode() {
        return clipFromEpisode;
    }

    private MEDIA_TYPE getMediaType() { return mediaType; }

    /**
     * Null-safe: type is null until setType is called, and until then every isX check returns
     * false.
     */
    public boolean isClip() { return (type != null) && type.equals(Type.CLIP); }

    public boolean isEpisode() { return (type != null) && type.equals(Type.EPISODE); }

    public boolean isSeries() { return (type != null) && type.equals(Type.SERIES); }

    public boolean isBrand() { return (type != null) && type.equals(Type.BRAND); }

    public boolean isBrandOrSeries() {
        return isBrand() || isSeries();
    }


    /*
     * Setters
     */

    public void setType(Type type) {
        this.type = type;
    }

    public void setId(ProgrammeId id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPresentationTitle(String presentationTitle) {
        this.presentationTitle = presentationTitle;
    }

    public void setBrandTitle(String brandTitle) {
        this.brandTitle = brandTitle;
    }

    public void setSeriesTitle(String seriesTitle) { this.seriesTitle = seriesTitle; }

    public void setShortSynopsis(String shortSynopsis) {
        this.shortSynopsis = shortSynopsis;
    }

    public void setMediumSynopsis(String mediumSynopsis) {
        this.mediumSynopsis = mediumSynopsis;
    }

    public void setLongSynopsis(String longSynopsis) {
        this.longSynopsis = longSynopsis;
    }

    public void setImageTemplateUrl(String imageTemplateUrl) {
        this.imageTemplateUrl = imageTemplateUrl;
    }

    public void setPlayVersionId(ProgrammeVersionId playVersionId) {
        this.playVersionId = playVersionId;
    }

    public void setPlayVersionDuration(long playVersionDuration) {
        this.playVersionDuration = playVersionDuration;
    }

    public void setStationId(StationId stationId) { this.stationId = stationId; }

    public void setClipOfPid(ProgrammeId clipOfPid) {
        this.clipOfPid = clipOfPid;
    }

    public void setClipFromEpisode(boolean clipFromEpisode) {
        this.clipFromEpisode = clipFromEpisode;
    }

    public void setMediaType(MEDIA_TYPE type) { mediaType = type; }

    public void setHasGuidance(boolean hasGuidance) { this.hasGuidance = hasGuidance; }

    public void setParentalGuidanceText(String text) { parentalGuidanceText = text; }

    public String getParentalGuidanceText(){ return parentalGuidanceText;}

    public boolean hasReleaseDate() {
        return (releaseDate != null);
    }

    public void setDownloadable(boolean downloadable) { this.downloadable = downloadable; }

    public boolean isDownloadable() {
        // A video programme is never downloadable even with the flag set, and a null media type
        // counts as not video.
        return downloadable && !isVideo();
    }

    public void setTlecId(TlecId tlecId) {
        // A null argument becomes TlecId.NULL, so getTlec can call isNotNull without a null check.
        this.tlecId = tlecId != null ? tlecId : TlecId.NULL;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public void setDisplaySubtitle(String displaySubtitle) {
        this.displaySubtitle = displaySubtitle;
    }

    public String getDisplayTitle() {
        // If the helper also yields null, the derivation is repeated on every later call.
        if (displayTitle == null) {
            populateDisplayTitles();
        }
        return displayTitle;
    }

    private void populateDisplayTitles() {
        // Raw titles are handed over in the order brand, series, title, presentation.
        DisplayTitleHelper displayTitleHelper = new DisplayTitleHelper(getOriginalTitles());

        if (displayTitle == null) {
            displayTitle = displayTitleHelper.getDisplayTitle();
        }

        if (displaySubtitle == null) {
            displaySubtitle = displayTitleHelper.getDisplaySubtitle();
        }
    }

    public String getDisplaySubtitle() {
        if (displaySubtitle == null) {
            populateDisplayTitles();
        }
        return displaySubtitle;
    }

    /*
    * This function returns the best text to use for cases
    * where a subtitle concept exists.
    * it favours getDisplaySubtitle but defaults to the short synopsis,
    * then to the episode or clip label.
    */
    public String getSecondaryShortDisplayInfo() {
        String output = getDisplaySubtitle();

        // Null and empty are treated alike; for example, an episode with no subtitle and no short
        // synopsis falls through to "Episode".
        if ((output != null) && !output.isEmpty()) {
            return output;
        }

        output = getShortSynopsis();

        if ((output != null) && !output.isEmpty()) {
            return output;
        }

        //Special case episode/clips to ensure we show some form of text to the user:

        if (isEpisode()) {
            return EPISODE_STRING;
        } else if (isClip()) {
            return CLIP_STRING;
        }

        return EMPTY_STRING;
    }

    public String getDisplayTitleWithPriorityOnSeries() {
        // Only null is checked, so an empty series title is returned as it is instead of the
        // display title.
        if (null != seriesTitle) {
            return seriesTitle;
        }

        return getDisplayTitle();
    }

    private String[] getOriginalTitles() {
        return new String[]{brandTitle, seriesTitle, title, presentationTitle};
    }

    /**
     * Empty strings count as absent in the TlecId methods and in hasBrand.
     */
    String brandId;

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public String getTitleForTest() {
        return title;
    }

    public String getPresentationTitleForTest() {
        return presentationTitle;
    }

    public String getBrandTitleForTest() {
        return brandTitle;
    }

    String seriesId;

    public boolean isAudio() {
        return MEDIA_TYPE.AUDIO.equals(getMediaType());
    }

    public boolean isVideo() {
        return MEDIA_TYPE.VIDEO.equals(getMediaType());
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public TlecId getTlec() {
        // The priority is explicit tlecId, then brand id, then series id. For example, brand "b1"
        // with series "s1" and no tlec gives TlecId("b1").
        if (tlecId.isNotNull())
            return tlecId;
        if ((brandId != null) && (brandId.length() > 0))
            return new TlecId(brandId);
        if ((seriesId != null) && (seriesId.length() > 0))
            return new TlecId(seriesId);
        return TlecId.NULL;
    }

    public TlecId getTlecWithPriorityOnSeries() {
        // This reverses getTlec: the series id beats the brand id, and an explicit tlecId is used
        // only when both are empty. The same example gives TlecId("s1").
        if ((seriesId != null) && (seriesId.length() > 0))
            return new TlecId(seriesId);
        if ((brandId != null) && (brandId.length() > 0))
            return new TlecId(brandId);
        if (tlecId.isNotNull())
            return tlecId;
        return TlecId.NULL;
    }

    public TlecId getSeriesTlec() {
        if ((seriesId != null) && (seriesId.length() > 0))
            return new TlecId(seriesId);
        return TlecId.NULL;
    }

    public boolean hasSeries() {
        return (seriesId != null) && !seriesId.isEmpty();
    }

    public boolean hasBrand() {
        return (brandId != null) && !brandId.isEmpty();
    }

    public boolean isInOrIsSeriesWithinABrand() {
        // A series needs only a brand id. Anything else, including a null type, needs both a
        // series id and a brand id; for example, an episode with a brand but no series returns
        // false.
        if (type != Type.SERIES) {
            if ((seriesId == null) || (seriesId.length() <= 0))
                return false;
        }

        return ((brandId != null) && (brandId.length() > 0));
    }

    public boolean hasStationId() {
        // Checks both Java null, which setStationId allows, and the id's own isEmpty.
        return (stationId != null) && !stationId.isEmpty();
    }

    public void setAvailability(boolean isAvailable) {
        available = isAvailable;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean hasGuidance() {
        return hasGuidance;
    }

    public void setStationName(String stationName){
        this.stationName = stationName;
    }

    public String getStationName() {
        return stationName;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public boolean willNeverExpire() {
        return willNeverExpire;
    }

    public void setWillNeverExpire() {
        // Also marks the programme available and drops any expiry date; no method here clears
        // willNeverExpire again.
        this.willNeverExpire = true;
        this.available = true;
        this.expiryDate = null;
    }

    @Override
    public PlayQueueEntryCreator.PlayQueueEntryFactory getPlayQueueEntryFactory() {
        // A new factory instance is returned on each call.
        return new OnDemandPlayQueueEntryFactory();
    }

    public boolean isPlayable() {
        // Brands, series and a null type are not playable.
        return type == Type.EPISODE ||
                type == Type.CLIP;
    }

    public Date getExpiryDate() {
        // Callers must check willNeverExpire first; otherwise this may still return null when no
        // date was set.
        if (willNeverExpire)
            throw new IllegalStateException("Programme will never expire and therefore has no expiry date");

        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    @Override
    public String getUniqueId() {
        // The unique id is the programme id's string, so it follows whatever setId last stored.
        return getId().stringValue();
    }

    @Override
    public String getSynopsis(ScreenInfo androidScreenInfo) {
        // Both synopses passed here have already been filtered against the subtitle, so either may
        // be the empty string.
        return SynopsisLogic.getSynopsis(androidScreenInfo, getShortSynopsis(), getMediumSynopsis());
    }

    @Override
    public boolean hasReadMore(ScreenInfo androidScreenInfo) {
        // Compares the synopsis chosen for this screen with the filtered long synopsis to decide
        // on read more.
        return SynopsisLogic.hasReadMore(getSynopsis(androidScreenInfo), getLongSynopsis());
    }
}
