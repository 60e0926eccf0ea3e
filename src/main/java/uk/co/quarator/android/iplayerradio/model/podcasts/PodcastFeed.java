/*
 * Represents a parsed podcast feed: channel title, link, description, image, publication date
 * string, RSS link, days live, frequency and a list of PodcastEpisode items. PUB_DATE_DATE_FORMAT
 * is a shared formatter for dates like the example beside its pattern, but this class never calls
 * it. For Parcelable, writeToParcel writes the scalar fields, then the episodes as a parcelable
 * array. CREATOR reads them in that same order and copies the array back into a new list.
 */
package uk.co.quarator.android.iplayerradio.model.podcasts;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PodcastFeed implements Parcelable {
    
    public static final String PUB_DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss Z";  // Sun, 17 Jul 2011 20:10:19 +0000
    /**
     * One static instance is shared by every caller of this constant.
     */
    public static final SimpleDateFormat PUB_DATE_DATE_FORMAT 
            = new SimpleDateFormat(PUB_DATE_FORMAT);
    
    private final String mTitle;
    private final String mLink;
    private final String mDescription;
    private final String mImageUrl;
    /**
     * Kept as the raw string; it is not parsed into a Date here.
     */
    private final String mPubDate;
    private final String mRssFeedLink;
    /**
     * The only non-final field. The list passed in is stored as given, not copied.
     */
    private List<PodcastEpisode> mEpisodes;
    private final int mDaysLive;
    private final String mFrequency;

    public PodcastFeed(String title, String link, String description, String imageUrl, String pubDate, String rssFeedLink, List<PodcastEpisode> items, int daysLive, String frequency) {
        mTitle = title;
        mLink = link;
        mDescription = description;
        mImageUrl = imageUrl;
        mPubDate = pubDate;
        mRssFeedLink = rssFeedLink;
        mEpisodes = items;
        mDaysLive = daysLive;
        mFrequency = frequency;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public String getLink() {
        return mLink;
    }
    
    public String getDescription() {
        return mDescription;
    }
    
    public String getImageUrl() {
        return mImageUrl;
    }
    
    public String getPubDate() {
        return mPubDate;
    }
    
    public String getRssFeedLink() {
        return mRssFeedLink;
    }
    
    public int getDaysLive() {
        return mDaysLive;
    }
    
    public List<PodcastEpisode> getEpisodes() {
        return mEpisodes;
    }
    
    public String getFrequency() {
		return mFrequency;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mTitle);
        out.writeString(mLink);
        out.writeString(mDescription);
        out.writeString(mImageUrl);
        out.writeString(mPubDate);
        out.writeString(mRssFeedLink);
        // Days live and frequency are written before the episodes, unlike the constructor's
        // argument order. CREATOR follows this write order, not the constructor's.
        out.writeInt(mDaysLive);
        out.writeString(mFrequency);
        // Episodes go last as an array, so mEpisodes must be non-null. Each element is written
        // through its own writeToParcel.
        out.writeParcelableArray(mEpisodes.toArray(new PodcastEpisode[0]), 0);
    }
    
    public static final Parcelable.Creator<PodcastFeed> CREATOR
            = new Parcelable.Creator<PodcastFeed>() {
        public PodcastFeed createFromParcel(Parcel in) {
            String title = in.readString();
            String link = in.readString();
            String description = in.readString();
            String imageUrl = in.readString();
            String pubDate = in.readString();
            String rssFeedLink = in.readString();
            int daysLive = in.readInt();
            String frequency = in.readString();
            // The PodcastEpisode class loader lets the Parcel find the class needed to recreate
            // each element.
            Parcelable[] parArray = in.readParcelableArray(PodcastEpisode.class.getClassLoader());
            List<PodcastEpisode> episodes = new ArrayList<PodcastEpisode>();
            // Only PodcastEpisode entries are kept. The instanceof test also drops any null
            // element, so the rebuilt list can be shorter than the array.
            for(Parcelable par : parArray) {
                if(par instanceof PodcastEpisode) {
                    episodes.add((PodcastEpisode)par);
                }
            }
            
            return new PodcastFeed(title, link, description, imageUrl, pubDate, rssFeedLink, episodes, daysLive, frequency);
        }

        public PodcastFeed[] newArray(int size) {
            return new PodcastFeed[size];
        }
    };
}
