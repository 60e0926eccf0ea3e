/*
 * Carries the outcome of muxing one segment: its bit rate, measured throughput, fragment and
 * subtitle info, and the size and native reference of the produced data. Data is released by the
 * native free call; finalize calls free as a fallback when the reference is still nonzero.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.qos.QOSInfo;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.List;

public class TSSegmentInfo
{
    // Video bit-rate for that segment
    public int _videoBitRate;

    // Network throughput bytes per sec
    public int _throughPut;

    // Media fragment information
    public QOSInfo.MediaFragment _mediaFragment;

    // Subtitles
    public List<Subtitle> _subtitles;

	public int _segmentSize;
	/**
	 * Nonzero while native data is held. The constructor sets it to 0, so finalize does nothing
	 * until the reference is assigned.
	 */
	public int _dataReference;

	public TSSegmentInfo()
	{
		/* Reset fields */
		_segmentSize = 0;
		_dataReference = 0;
	}

	protected void finalize() throws Throwable
	{
		if (_dataReference != 0)
		{
			AgentLog.warn("TSSegmentInfo", "Being finalized but still have a fresh data reference of size " + _segmentSize + " bytes");
			this.free();
		}
		super.finalize();
	}

	public synchronized native int free();
}
