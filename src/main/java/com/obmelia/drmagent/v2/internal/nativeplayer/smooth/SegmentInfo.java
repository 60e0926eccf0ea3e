/*
 * Holds the plan for one output segment, which buildSegmentInfo fills in and downloadSegment
 * consumes: fragment URLs per media type, start timestamps, codec private data, DRM headers and
 * bitrate.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class SegmentInfo
{
	/**
	 * Set when the target's bitrate parses as 0; the video parts and video fields then stay empty.
	 */
	boolean audioOnly;
	List<SegmentPart> videoParts = new ArrayList<>();
	List<SegmentPart> audioParts = new ArrayList<>();
	List<SegmentPart> textParts = new ArrayList<>();
	long videoStartTimeStamp;
	long audioStartTimeStamp;
	int index;
	byte[] videoPrivateData;
	byte[] audioPrivateData;
	URL url;
	List<DRMHeaderInfo> handles;
	int videoBitRate;
	String target;
	String language;

	@Override public final String toString()
	{
		return "SegmentInfo{" + "audioOnly=" + this.audioOnly + ", audioPrivateData=" + this.audioPrivateData + ", handles=" + this.handles + ", videoSegmentInfoParts=" + this.videoParts + ", audioSegmentInfoParts=" + this.audioParts + ", textSegmentInfoParts=" + this.textParts + ", videoStartTimeStamp=" + this.videoStartTimeStamp + ", audioStartTimeStamp=" + this.audioStartTimeStamp + ", index=" + this.index + ", videoPrivateData=" + this.videoPrivateData + ", url=" + this.url + ", videoBitRate=" + this.videoBitRate + '}';
	}

	/**
	 * Returns the native handle of the first DRM header, or 0 when there are no headers.
	 */
	public final int getNativeHandlePointer2()
	{
		int pointer;
		if (this.handles != null && this.handles.size() > 0)
		{
			pointer = this.handles.get(0).getNativeHandlePointer();
		}
		else
		{
			pointer = 0;
			(new Object[1])[0] = this.index;
		}
		return pointer;
	}
}
