/*
 * Carries a promotion's text, links and optional episode, and writes them to and reads them from a
 * Parcel in one fixed field order.
 */
package uk.co.quarator.android.iplayerradio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A promotion as the V1 screens show it: title, synopsis, link, image URL (a template URL for
 * Nitro images), the promoted episode when there is one, and its type. Parcelable, as the
 * promotions tab gets them in a Bundle.
 */
public class Promotion implements Parcelable {

    /**
     * The type only changes through setEpisode, which sets EPISODE.
     */
    public enum PromotionType {
        EPISODE,
        VIDEO_CLIP
    }

    private String mTitle;
    private String mSynopsis;
    private String mUrl;
    private String mImageUrl;
    private Episode mEpisode;
    private PromotionType mPromotionType;

    public Promotion() {
    }

    /**
     * Must read in the same order writeToParcel writes, ending with the episode and then the type.
     */
    protected Promotion(Parcel in) {
        mTitle = in.readString();
        mSynopsis = in.readString();
        mUrl = in.readString();
        mImageUrl = in.readString();
        // Episode's class loader is passed so that the nested Parcelable's class can be found when
        // it is read back.
        mEpisode = in.readParcelable(Episode.class.getClassLoader());
        String type = in.readString();
        // A null type is written as a null string and read back as null.
        mPromotionType = type != null ? PromotionType.valueOf(type) : null;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSynopsis() {
        return mSynopsis;
    }

    public void setSynopsis(String synopsis) {
        mSynopsis = synopsis;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public Episode getEpisode() {
        return mEpisode;
    }

    /**
     * A promotion with an episode is an episode promotion.
     */
    public void setEpisode(Episode episode) {
        // Passing null clears the episode but keeps whatever type was set before.
        mEpisode = episode;
        if (episode != null) {
            mPromotionType = PromotionType.EPISODE;
        }
    }

    /**
     * Null until an episode has been set.
     */
    public PromotionType getPromotionType() {
        return mPromotionType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mSynopsis);
        dest.writeString(mUrl);
        dest.writeString(mImageUrl);
        // A null episode is written as a null marker and read back as null.
        dest.writeParcelable(mEpisode, flags);
        dest.writeString(mPromotionType != null ? mPromotionType.name() : null);
    }

    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
}
