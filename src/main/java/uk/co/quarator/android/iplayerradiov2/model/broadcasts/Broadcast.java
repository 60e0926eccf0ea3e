/*
 * Holds one scheduled broadcast: its ids, start and end times, titles for brand, series and
 * episode, and an image template URL, all filled through setters. The display title and subtitle
 * come from DisplayTitleHelper on first request and are then cached. The TLEC id is parsed from
 * the brand and series pids on every call. Liveness compares the start and end dates with the
 * current time or a time the caller supplies.
 */
package uk.co.quarator.android.iplayerradiov2.model.broadcasts;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.TlecIds;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.DisplayTitleHelper;

public class Broadcast {

    private String pid = "";
    private String itemType = "";

    /**
     * Both dates start at the epoch, so a broadcast whose dates are never set is never live:
     * whenever start is at or before now, end equals start and so is not after now.
     */
    private Date startDate = new Date(0);
    private Date endDate = new Date(0);
    private long duration = 0;

    private String brandPid = "";
    private String brandTitle = "";
    private String seriesPid = "";
    private String seriesTitle = "";
    private String episodePid = "";
    private String episodeTitle = "";
    private String episodePresentationTitle = "";
    private String episodeContainerTitle = "";
    /**
     * Null until first read; the display getters fill these once and keep them, so title setters
     * called after that read do not change the cached text.
     */
    private String displayTitle;
    private String displaySubtitle;

    private String imageTemplateUrl = "";

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getItemType() {
        return this.itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isLive() {
        // Uses the current instant; the UK locale does not change the instant that getTime
        // returns.
        return this.isLive(Calendar.getInstance(Locale.UK).getTime());
    }

    // Live when the start is at or before the given time and the end is after it.
    protected boolean isLive(Date now) {
        return (this.startDate.before(now) || this.startDate.equals(now)) && this.endDate.after(now);
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setBrandPid(String brandPid) {
        this.brandPid = brandPid;
    }

    public void setBrandTitle(String brandTitle) {
        this.brandTitle = brandTitle;
    }

    public void setSeriesPid(String seriesPid) {
        this.seriesPid = seriesPid;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public String getEpisodePid() {
        return episodePid;
    }

    public void setEpisodePid(String episodePid) {
        this.episodePid = episodePid;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public void setEpisodePresentationTitle(String episodePresentationTitle) {
        this.episodePresentationTitle = episodePresentationTitle;
    }

    public String getEpisodeContainerTitle() {
        return episodeContainerTitle;
    }

    public void setEpisodeContainerTitle(String episodeContainerTitle) {
        this.episodeContainerTitle = episodeContainerTitle;
    }

    public String getDisplayTitle() {
        if (displayTitle == null) {
            displayTitle = new DisplayTitleHelper(this.getOriginalTitles()).getDisplayTitle();
        }
        return displayTitle;
    }

    public String getDisplaySubtitle() {
        if (displaySubtitle == null) {
            displaySubtitle = new DisplayTitleHelper(this.getOriginalTitles()).getDisplaySubtitle();
        }
        return displaySubtitle;
    }

    /**
     * DisplayTitleHelper receives the titles in this order: brand, series, episode, presentation.
     * Both display getters build a fresh helper from this same array.
     */
    private String[] getOriginalTitles() {
        return new String[]{brandTitle, seriesTitle, episodeTitle, episodePresentationTitle};
    }

    public TlecId getTlecId() {
        // Parsed again on every call, so hasTleo repeats the parse as well.
        return TlecIds.parseTlecId(brandPid, seriesPid);
    }

    public boolean hasTleo() {
        // Compares by reference, so this is true unless parseTlecId returns the TlecId.NULL
        // instance itself.
        return getTlecId() != TlecId.NULL;
    }

    public void setImageTemplateUrl(String imageTemplateUrl) {
        this.imageTemplateUrl = imageTemplateUrl;
    }

    public String getImageTemplateUrl() {
        return imageTemplateUrl;
    }

}
