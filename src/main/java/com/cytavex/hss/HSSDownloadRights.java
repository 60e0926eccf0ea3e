/*
 * Holds the DRM rights of a download as values fixed at construction and checks them against the
 * clock from HSSClockManager. Every numeric field uses -1 for "not provided", and isValid treats
 * that as no limit.
 */
package com.cytavex.hss;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class HSSDownloadRights implements Serializable{

	private static final long serialVersionUID = 2480488014252735898L;
	/**
	 * Only a count of exactly 0 makes the rights invalid; -1 and any positive count pass.
	 */
	private int mCount = -1;
	private long mStartDate = -1;
	private long mEndDate = -1;
	private String mContentId = null;
	private boolean mWillChangeAfterPlay = false;
	
	public HSSDownloadRights(int count, long startDate, long endDate, String contentId, boolean willChangeAfterPlay){
		mCount = count;
		mStartDate = startDate;
		mEndDate = endDate;
		mContentId = contentId;
		mWillChangeAfterPlay = willChangeAfterPlay;
	}
	
	/**
	 * Number of times file can be accessed by DRM systems, -1 if this property is not provided.
	 */
	public int getCount() {
		return mCount;
	}
	/**
	 * Start date for rights in milliseconds since 1970, -1 if this property is not provided.
	 */
	public long getStartDate() {
		return mStartDate;
	}
	/**
	 * End date for rights in milliseconds since 1970, -1 if this property is not provided.
	 */
	public long getEndDate() {
		return mEndDate;
	}
	
	/**
	 * Return the value of the content id given in rights. null if not provided.
	 */
	public String getContentId() {
		return mContentId;
	}

	/**
	 * Check if the rights are already valid, based on both count and date rights.
	 * Returns true when the current time cannot be obtained.
	 */
	public boolean isValid(){
		long currentTime;
		try{
			currentTime = HSSClockManager.getInstance().getTimeMillis();
		}
		catch(Exception e){
			// Any exception while reading the clock makes the rights count as valid rather than
			// blocking.
			return true;
		}
		
		// Both date bounds are exclusive and -1 dates are skipped: with currentTime 1000, a start
		// of 1000 or an end of 1000 each give false, while start 500, end 2000 and count 3 give
		// true.
		if (mCount == 0 || (mStartDate >= 0 && mStartDate >= currentTime) || (mEndDate >= 0 && mEndDate <= currentTime)){
			return false;
		}
		else
			return true;
	}
	
	/**
	 * Check if the rights payload indicates that rights should change
	 * after playback.
	 */
	public boolean willChangeAfterFirstPlay(){
		return mWillChangeAfterPlay;
	}
	
	/**
	 * Dates are printed in GMT through the default locale's date-time format, and the last line
	 * calls isValid, so building the string reads the clock each time.
	 */
	public String toString() {
        DateFormat df = DateFormat.getDateTimeInstance();
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
		StringBuffer res = new StringBuffer();
		res.append("count : ").append(mCount).append("\n")
			.append("start date : ").append(df.format(new Date(mStartDate))).append("\n")
			.append("end date : ").append(df.format(new Date(mEndDate))).append("\n")
			.append("will change after play : ").append(mWillChangeAfterPlay).append("\n")
			.append("content id is : ").append(mContentId).append("\n")
			.append("valid : ").append(isValid()).append("\n");
		return res.toString();
	}
}
