/*
 * Represents one podcast episode with a title, description, publication date and a nested Content
 * holding the media URL, file size and duration. All fields are final and set once in the
 * constructors. For Parcelable, writeToParcel flattens the episode and its Content into six values
 * in a fixed order. CREATOR reads the same six values back in that order, rebuilds Content, and
 * then builds the episode.
 */
package uk.co.quarator.android.iplayerradio.model.podcasts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class PodcastEpisode implements Parcelable {
    
    private final String mTitle;
    private final String mDescription;
    private final Date mPubDate;
    private final Content mContent;
    
    public PodcastEpisode(String title, String description, Date pubDate, Content content) {
    	mTitle = title;
        mDescription = description;
        mPubDate = pubDate;
        mContent = content;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public String getDescription() {
        return mDescription;
    }
    
    public Date getPubDate() {
        return mPubDate;
    }
    
    /**
     * Delegates to the content URL, so mContent must be non-null.
     */
    public String getLink() {
        return mContent.getUrl();
    }
    
    public Content getContent() {
    	return mContent;
    }
    
    public static class Content{
    	
    	private final String mUrl;
    	private final long mFileSize;
    	private final long mDuration;
    	
    	public Content(String url, long fileSize, long duration){
    		mUrl = url;
    		mFileSize = fileSize;
    		mDuration = duration;
    	}
    	
    	public String getUrl(){
    		return mUrl;
    	}
    	
    	public long getFileSize(){
    		return mFileSize;
    	}
    	
    	public long getDuration(){
    		return mDuration;
    	}
    }
    
    @Override
    public int describeContents() {
        // Returns 0 because only strings and longs are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mTitle);
        out.writeString(mDescription);
        // The date travels as milliseconds since the epoch, so mPubDate must be non-null here. The
        // same goes for mContent in the next lines.
        out.writeLong(mPubDate.getTime());
        // Reads Content's private fields directly, which the nested class allows.
        out.writeString(mContent.mUrl);
        out.writeLong(mContent.mFileSize);
        out.writeLong(mContent.mDuration);
    }
    
    public static final Parcelable.Creator<PodcastEpisode> CREATOR
            = new Parcelable.Creator<PodcastEpisode>() {
        // Each read must match the write order exactly. Swapping the first two readString calls
        // would silently swap title and description.
        public PodcastEpisode createFromParcel(Parcel in) {
        	
            String title = in.readString();
            String description = in.readString();
            // Restores the date from the millisecond value written by writeToParcel.
            Date pubDate = new Date(in.readLong());
            String contentUrl = in.readString();
            long contentFileSize = in.readLong();
            long contentDuration = in.readLong();
            Content content = new Content(contentUrl, contentFileSize, contentDuration);
            return new PodcastEpisode(title, description, pubDate, content);
        }

        public PodcastEpisode[] newArray(int size) {
            return new PodcastEpisode[size];
        }
    };
}
