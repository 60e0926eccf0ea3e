/*
 * An immutable holder for one suggestion: eight values are set once in the constructor and
 * returned by plain getters. The type is one of the ResultType values, with UNKNOWN as the value
 * outside the three named kinds.
 */
package uk.co.quarator.searchsuggest.service;

/**
 * One search suggestion as JsonResultsParser reads it: pids without their URN prefix, and "" for
 * any text the response left out.
 */
public final class SearchResult {

    /**
     * The three named kinds of result, plus UNKNOWN for a result that is none of them.
     */
    public enum ResultType {
        SERIES,
        BRAND,
        EPISODE,
        UNKNOWN
    }

    /**
     * Every field is final and set only by the constructor, so a result never changes after it is
     * built.
     */
    private final String pid;
    private final String groupPid;
    private final String imagePid;
    private final String stationId;
    private final String title;
    private final String subtitle;
    private final String synopsis;
    private final ResultType type;

    /**
     * The section of a result is the station it belongs to.
     */
    public SearchResult(String pid, String groupPid, String imagePid, String sectionId, String title, String subtitle, String synopsis, ResultType type) {
        this.pid = pid;
        this.groupPid = groupPid;
        this.imagePid = imagePid;
        // The constructor's sectionId argument is stored here, and getStationId returns it.
        this.stationId = sectionId;
        this.title = title;
        this.subtitle = subtitle;
        this.synopsis = synopsis;
        this.type = type;
    }

    public String getPid() {
        return pid;
    }

    public String getGroupPid() {
        return groupPid;
    }

    public String getImagePid() {
        return imagePid;
    }

    public String getStationId() {
        return stationId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public ResultType getType() {
        return type;
    }
}
