/*
 * Holds one featured promotion, built either from a Nitro result item or through its setters. The
 * promoted object's `result_type` sets `Type`, and the type decides the behaviour that follows:
 * whether this is a programme, whether it can be played, where its image and unique id come from.
 * For programme types, the image URL, unique id and guidance are read from a `Programme` attached
 * later with `setProgramme`. That call must therefore come before any of these reads on an
 * episode, clip, brand or series, or they throw `NullPointerException`.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.QueueableItem;
import uk.co.quarator.android.iplayerradiov2.model.UniqueId;
import uk.co.quarator.android.iplayerradiov2.modelServices.SynopsisLogic;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntryCreator;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PromotionPlayQueueEntryFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;

public final class Promotion implements QueueableItem, UniqueId {
    public enum Type {EPISODE, CLIP, WEB_LINK, BRAND, COLLECTION, SERIES}

    private static final String TYPE_EPISODE = "episode";
    private static final String TYPE_CLIP = "clip";
    /**
     * A result type of "image" is what maps to `WEB_LINK`.
     */
    private static final String TYPE_WEB_LINK = "image";
    private static final String TYPE_BRAND = "brand";
    private static final String TYPE_COLLECTION = "collection";
    private static final String TYPE_SERIES = "series";

    private static final String STATUS_ACTIVE = "active";


    private Type type;
    private String promotionOfPid;
    private String shortSynopsis;
    private String mediumSynopsis;
    private String longSynopsis;

    private String title;
    private String promotionPid;
    private String imageTemplateUrl;

    private String url;

    private boolean isActive;

    private int priority;

    /**
     * Programme info, null if this promotion is not a programme.
     */
    private Programme programme;

    public Promotion() {
    }

    /**
     * Expects `synopses`, `status` and `promotion_of` to be present on the item, since each is
     * dereferenced directly. `status` counts as active only on an exact "active". The image URL
     * and programme are not set here.
     */
    public Promotion(NitroPromotionList.Nitro.Results.Item item) {
        this.setTypeFromItem(item);
        this.promotionPid = item.pid;
        this.title = item.title;
        this.shortSynopsis = item.synopses.shortSynopsis;
        this.mediumSynopsis = item.synopses.mediumSynopsis;
        this.longSynopsis = item.synopses.longSynopsis;
        this.isActive = item.status.equals(STATUS_ACTIVE);
        this.priority = item.priority;
        this.url = item.url;
        this.promotionOfPid = item.promotion_of.pid;
    }

    /**
     * Matches exact, case-sensitive strings. An unknown result type leaves `type` unchanged, which
     * is null for a new object, so every `isX` check and `isProgramme` then return false.
     */
    private void setTypeFromItem(NitroPromotionList.Nitro.Results.Item item) {
        String promotionType = item.promotion_of.result_type;
        if (promotionType.equals(TYPE_EPISODE)) {
            type = Type.EPISODE;
        } else if (promotionType.equals(TYPE_CLIP)) {
            type = Type.CLIP;
        } else if (promotionType.equals(TYPE_WEB_LINK)) {
            type = Type.WEB_LINK;
        } else if (promotionType.equals(TYPE_BRAND)){
            type = Type.BRAND;
        } else if (promotionType.equals(TYPE_COLLECTION)){
            type = Type.COLLECTION;
        } else if (promotionType.equals(TYPE_SERIES)){
            type = Type.SERIES;
        }
    }

    public String getPromotionPid() {
        return promotionPid;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortSynopsis() {
        // Null becomes "", so callers such as `getSynopsis` never receive null.
        return shortSynopsis == null ? "" : shortSynopsis;
    }

    public void setShortSynopsis(String shortSynopsis) {
        this.shortSynopsis = shortSynopsis;
    }

    /** @deprecated */
    @Deprecated
    public String getMediumSynopsis() {
        return mediumSynopsis == null ? "" : mediumSynopsis;
    }

    /** @deprecated */
    @Deprecated
    public String getLongSynopsis() {
        // Unlike the short and medium getters, this can return null.
        return longSynopsis;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPromotionOfPid() {
        return promotionOfPid;
    }

    public void setPromotionOfPid(String promotionOfPid) {
        this.promotionOfPid = promotionOfPid;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public int getPriority() {
        return priority;
    }

    public Programme getProgramme() {
        return programme;
    }

    public void setProgramme(Programme programme) {
        this.programme = programme;
    }

    /**
     * Collections and web links are the only types that are not programmes, so they keep their own
     * pid and image URL.
     */
    public boolean isProgramme() {
        return type == Type.EPISODE || type == Type.CLIP || type == Type.BRAND || type == Type.SERIES;
    }

    public boolean isEpisode() {
        return type == Type.EPISODE;
    }

    public boolean isCollection() {
        return type == Type.COLLECTION;
    }

    public boolean isClip() {
        return type == Type.CLIP;
    }

    public boolean isWebLink() {
        return type == Type.WEB_LINK;
    }

    public boolean isSeries() {
        return type == Type.SERIES;
    }

    /**
     * For a `BRAND` promotion this returns the attached programme's template and ignores the
     * stored field. For `WEB_LINK` or `COLLECTION` it returns the value given to
     * `setImageTemplateUrl`.
     */
    public String getImageTemplateUrl() {
        if (isProgramme()) {
            return programme.getImageTemplateUrl();
        }

        return imageTemplateUrl;
    }

    public void setImageTemplateUrl(String imageTemplateUrl) {
        this.imageTemplateUrl = imageTemplateUrl;
    }

    public boolean isBrand() {
        return type == Type.BRAND;
    }

    /**
     * Brands and series count as programmes but are not playable; only episodes and clips are.
     */
    public boolean isPlayableProgramme() {
        return type == Type.EPISODE || type == Type.CLIP;
    }

    @Override
    public String getUniqueId() {
        if(isProgramme()){
            return getProgramme().getId().stringValue();
        }
        return getPromotionPid();
    }

    /**
     * Passes the short and medium synopses, already turned from null to "", so `SynopsisLogic` can
     * pick by screen size.
     */
    public String getSynopsis(ScreenInfo screenInfo) {
        return SynopsisLogic.getSynopsis(screenInfo, getShortSynopsis(), getMediumSynopsis());
    }

    @Override
    public PlayQueueEntryCreator.PlayQueueEntryFactory getPlayQueueEntryFactory() {
        return new PromotionPlayQueueEntryFactory();
    }

    @Override
    public boolean hasGuidance() {
        return isPlayableProgramme() && programme.hasGuidance();
    }
}
