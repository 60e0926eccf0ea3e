/*
 * Gson-mapped form of one programme from a response, with accessors that turn its nested JSON into
 * simple answers. Most getters dereference a nested object without a check, so each is paired with
 * a has method that callers test first: hasMasterbrand before getMasterbrand, hasVersion or
 * hasDuration before the version getters, and hasClipOf before the clip getters. Brand and series
 * come from a scan of the ancestor titles. The latest availability end comes from the version
 * types, once hasValidAvailablity holds.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class NitroProgramme {

    public final class Version {
        String pid;
        String duration;
    }

    public final class Masterbrand {
        public String mid;
    }

    public final class ClipOf {
        public String pid;
        public String result_type;
    }

    private static class Images {
        Image image = new Image();
    }

    private static class Image {
        String pid;
        String template_url;
    }

    private static class Synopses {
        /**
         * The keys short, medium and long are Java keywords, so each is mapped onto a field with a
         * different name.
         */
        @com.google.gson.annotations.SerializedName("short") String shortSynopsis;
        @com.google.gson.annotations.SerializedName("medium") String mediumSynopsis;
        @com.google.gson.annotations.SerializedName("long") String longSynopsis;
    }

    AncestorTitles[] ancestor_titles;
    public Availability availability;
    boolean has_guidance;
    public NitroAvailableVersions available_versions;
    String title;
    String presentation_title;
    String release_date;
    private Masterbrand master_brand;
    int expected_child_count;
    String pid;
    String item_type;
    String media_type;
    public Version version;
    public ClipOf clip_of;
    
    /**
     * Start as empty objects, so the synopsis and image getters can read through them without a
     * null check.
     */
    Synopses synopses = new Synopses();
    Images images = new Images();

    public String getMasterbrand() {
        return master_brand.mid;
    }

    public boolean hasMasterbrand() {
        return master_brand != null;
    }

    public boolean hasVersion() {
        return version != null;
    }

    public boolean hasDuration() {
        // False when there is no version, so this alone can guard getPlayDuration.
        return hasVersion() ? version.duration != null : false;
    }

    public String getPlayDuration() {
        return version.duration;
    }

    public String getMediaType() {
        return media_type;
    }

    public boolean hasGuidance() {
        return has_guidance;
    }

    public boolean hasValidAvailablity() {
        // Valid only when status is exactly "available" and the version type list exists and is
        // non-empty; a missing level anywhere along the chain gives false instead of an exception.
        if (availability == null || availability.status == null || !availability.status.equals("available")
                || availability.version_types == null || availability.version_types.version_type == null
                || availability.version_types.version_type.versionTypes == null
                || availability.version_types.version_type.versionTypes.isEmpty()) {
            return false;
        }
        return true;
    }

    public Date getLatestEndTimeFromAvailability() {
        if (!hasValidAvailablity()) {
            // Guards the chained dereference below, which would fail at any missing level.
            throw new IllegalStateException("hasAvailability() is false");
        }

        return getLatestEndDate(availability.version_types.version_type.versionTypes);
    }

    // A version type without an end date makes the result null
    private Date getLatestEndDate(List<Availability.VersionTypes.VersionTypeList.VersionType> filteredTypes) {
        // Keeps the latest end seen. For ends 5, 10 and 7, endDate becomes 5, then 10 because 5 is
        // not after 10, then stays 10 because 10 is after 7.
        Date endDate = null;
        for (Availability.VersionTypes.VersionTypeList.VersionType versionType : filteredTypes) {
            if (versionType.end == null) {
                return versionType.end;
            }
            if (endDate == null) {
                endDate = versionType.end;
            } else if (!endDate.after(versionType.end)) {
                endDate = versionType.end;
            }
        }
        return endDate;
    }

    public String getTitle() {
        return title;
    }

    public String getPresentationTitle() {
        return presentation_title;
    }

    public String getType() {
        return item_type;
    }

    public String getPid() {
        return pid;
    }

    public String getShortSynopsis() {
        return synopses.shortSynopsis;
    }

    public String getMediumSynopsis() {
        return synopses.mediumSynopsis;
    }

    public String getLongSynopsis() {
        return synopses.longSynopsis;
    }

    public String getImageTemplateUrl() {
        return images.image.template_url;
    }

    public String getPlayVersionPid() {
        return version.pid;
    }

    public boolean hasBrand() {
        return getBrand() != null;
    }

    public AncestorTitles getBrand() {
        // Returns the first ancestor whose type equals "brand" exactly; later brand entries are
        // ignored, and a null array gives null.
        if (ancestor_titles != null) {
            for (int i = 0; i < ancestor_titles.length; i++) {
                if (AncestorTitles.AncestorType.brand.name().equals(ancestor_titles[i].ancestor_type)) {
                    return ancestor_titles[i];
                }
            }
        }
        return null;
    }

    public String getBrandPid() {
        AncestorTitles brand = getBrand();
        return brand != null ? brand.pid : null;
    }

    public String getBrandTitle() {
        AncestorTitles brand = getBrand();
        return brand != null ? brand.title : null;
    }

    public boolean hasSeries() {
        return getSeries() != null;
    }

    /**
     * Same scan as getBrand, but for the "series" type.
     */
    public AncestorTitles getSeries() {
        if (ancestor_titles != null) {
            for (int i = 0; i < ancestor_titles.length; i++) {
                if (AncestorTitles.AncestorType.series.name().equals(ancestor_titles[i].ancestor_type)) {
                    return ancestor_titles[i];
                }
            }
        }
        return null;
    }

    public String getSeriesPid() {
        AncestorTitles series = getSeries();
        return series != null ? series.pid : null;
    }

    public String getSeriesTitle() {
        AncestorTitles series = getSeries();
        return series != null ? series.title : null;
    }

    public boolean hasClipOf() {
        return clip_of != null;
    }

    public String getClipOfPid() {
        return clip_of.pid;
    }

    /**
     * Needs hasClipOf to be true; any result_type other than "episode", including null, gives
     * false.
     */
    public boolean isClipFromEpisode() {
        return "episode".equals(clip_of.result_type);
    }

    public int getExpectedChildCount() {
        return expected_child_count;
    }

    public boolean hasReleaseDate() {
        return release_date != null;
    }

    public String getReleaseDate() {
        return release_date;
    }

    /**
     * Mirrors the availability block; hasValidAvailablity checks every level of it before the end
     * dates are read.
     */
    public static class Availability {
        public String status;
        public VersionTypes version_types;

        public static class VersionTypes {
            public static class VersionTypeList {
                public static class VersionType {
                    public String id;
                    public Date start;
                    public Date end;
                }

                /**
                 * Starts as an empty list, which hasValidAvailablity treats as no valid
                 * availability.
                 */
                public List<VersionType> versionTypes = new ArrayList<VersionType>();
            }

            public VersionTypeList version_type;
        }
    }
}
