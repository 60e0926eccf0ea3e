/*
 * Turns a player request for a target string into a muxed transport-stream segment built from
 * Smooth Streaming fragments. getSegment first checks the shared ChunkCache. If another thread is
 * downloading the target it waits; otherwise it builds a SegmentInfo from the manifest and
 * downloads it on the calling thread. downloadSegment spreads the fragment URLs over Chunkinator
 * tasks on a thread pool, joins them on a CyclicBarrier, estimates bandwidth to choose the next
 * bitrate, parses subtitles, and passes the video and audio chunks to a native mux call serialised
 * by a lock. start must run before segments are requested, because it creates the HTTP client and,
 * without a fixed video quality, the prefetch and fetch threads; shutdown stops these and drops
 * the cache.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.smooth;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContent$AudioQualityLevel;
import com.obmelia.drmagent.v2.DRMContent$AudioTrack;
import com.obmelia.drmagent.v2.DRMContent$SubtitleTrack;
import com.obmelia.drmagent.v2.DRMContent$VideoQualityLevel;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMHeaderInfo;
import com.obmelia.drmagent.v2.internal.bandwidth.DownloadStats;
import com.obmelia.drmagent.v2.internal.bandwidth.ThroughputEstimator;
import com.obmelia.drmagent.v2.internal.bandwidth.TransferSample;
import com.obmelia.drmagent.v2.internal.ttml.TTMLParagraph;
import com.obmelia.drmagent.v2.internal.ttml.TTMLParser;
import com.obmelia.drmagent.v2.internal.ttml.TTMLSubtitleConverter;
import com.obmelia.drmagent.v2.internal.pool.BufferPool;
import com.obmelia.drmagent.v2.internal.nativeplayer.DataChunk;
import com.obmelia.drmagent.v2.internal.nativeplayer.TSSegmentInfo;
import com.obmelia.drmagent.v2.qos.QOSInfo$MediaFragment;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.HttpClient;

public class SmoothStreamingSegmentator
{
	/**
	 * Native muxer that fills out_info from the request; muxChunks treats any return value other
	 * than 0 as a failure.
	 */
	private static native int muxSegment(MuxSegmentRequest in_request, TSSegmentInfo out_info);

	/**
	 * Used to set up the HTTP client, passed to every Chunkinator, and reported with native error
	 * callbacks.
	 */
	private URL segmentUrl;
	/**
	 * Attached to every built segment; the native handle of the first header goes to the download
	 * tasks.
	 */
	private List<DRMHeaderInfo> drmHeaders;
	private SmoothSession manifest;
	private ExecutorService executor;
	DRMContentImpl drmContent;
	/**
	 * Shared with the prefetch and fetch threads; holds finished segments by target and tracks
	 * downloads in progress. shutdown sets it to null.
	 */
	private ChunkCache cache;
	/**
	 * Created by start only when no fixed video quality is set; otherwise it stays null, which
	 * refreshTarget, setAudio and setSelector check.
	 */
	private WorkerThread fetchThread;
	private WorkerThread prefetchThread;
	/**
	 * Set by setVideoQuality. When true, start launches no background threads and downloadSegment
	 * skips bandwidth estimation.
	 */
	private boolean hasVideoQuality;
	private DRMContent$VideoQualityLevel videoQualityLevel;
	private DRMContent$AudioQualityLevel audioQualityLevel;
	private DRMContent$AudioTrack audioTrack;
	private DRMContent$SubtitleTrack subtitleTrack;
	/**
	 * Passed into target building, chunk lookup and the worker threads, and it scales the default
	 * wait budget in waitForSegment.
	 */
	private int timeScale;
	private HttpClient httpClient;
	/**
	 * Counters that are only read by logStatistics.
	 */
	private int cacheHits = 0;
	private int cacheMisses = 0;
	private int bitrateSwitches = 0;
	private int successfulWaits = 0;
	private int uselessWaits = 0;
	private int waitErrors = 0;
	private int interruptedWaits = 0;
	private int ownDownloads = 0;
	/**
	 * Video bitrates in ascending order after setBitrates; computeBandwidth treats the last entry
	 * as the top quality.
	 */
	private List<Integer> bitrates;
	/**
	 * Configured by the setters below and initialised by start; computeBandwidth feeds it samples
	 * and waitForSegment reads its average.
	 */
	private ThroughputEstimator throughputStats = new ThroughputEstimator();
	private Lock muxLock = new ReentrantLock();
	private AtomicBoolean waiting = new AtomicBoolean(true);
	/**
	 * Bandwidth of the last successful download, stamped onto segments served from the cache.
	 */
	private AtomicInteger lastThroughPut = new AtomicInteger(0);
	/**
	 * Starts true so that shutdown before start returns at once; start clears it and shutdown sets
	 * it again.
	 */
	private boolean shutDown;

	/**
	 * Headroom factor applied to a level's byte rate before it is compared with measured
	 * throughput; the default of 1.05 asks for 5% more throughput than the nominal rate.
	 */
	private float bandwidthReductionFactor;

	/**
	 * Optional name/value pair passed to the manifest's video quality and private-data lookups;
	 * null until setSelector is called.
	 */
	private String selectorName;
	private String selectorValue;
	/**
	 * threadCount is handed to each Chunkinator; downloadThreadRatio is the percentage of parts
	 * per media type that get their own download task.
	 */
	private int threadCount, downloadThreadRatio;

	/**
	 * Reused under muxLock to gather the DataChunks for a single native mux call.
	 */
	private List<DataChunk> muxVideoChunks = new ArrayList<>();
	private List<DataChunk> muxAudioChunks = new ArrayList<>();

	/**
	 * Only stores the arguments and defaults; no thread does any work until start.
	 */
	public SmoothStreamingSegmentator(List<DRMHeaderInfo> drmHeaders, URL segmentUrl, SmoothSession manifest, DRMContentImpl drmContent)
	{
		this.cache = new ChunkCache();
		this.hasVideoQuality = false;
		this.subtitleTrack = DRMContent.NO_SUBTITLE_TRACK;
		this.shutDown = true;
		this.bandwidthReductionFactor = 1.05f;
		this.selectorName = null;
		this.selectorValue = null;
		this.threadCount = 3;
		this.downloadThreadRatio = 50;

		this.segmentUrl = segmentUrl;
		this.drmHeaders = drmHeaders;
		this.manifest = manifest;
		this.drmContent = drmContent;

		// Pool shared by every downloadSegment call; shutdown calls shutdownNow on it to interrupt
		// running tasks.
		this.executor = Executors.newFixedThreadPool(10);

		// One request object reused for every mux, guarded by muxLock.
		this.muxRequest = new MuxSegmentRequest();
	}

	public final SmoothSession getManifest()
	{
		return this.manifest;
	}

	final ChunkCache getCache()
	{
		return this.cache;
	}

	/**
	 * Sorts the caller's list in place, so the caller also sees the ascending order.
	 */
	public final void setBitrates(List<Integer> in_bitrates)
	{
		this.bitrates = in_bitrates;
		Collections.sort(this.bitrates);
	}

	public final void setDownloadRatio(int in_ratio)
	{
		this.downloadThreadRatio = in_ratio;
	}

	public final void setThreadCount(int in_threadCount)
	{
		this.threadCount = in_threadCount;
	}

	public final void setCacheSize(int in_cacheSize)
	{
		this.cache.setCapacity(in_cacheSize);
	}

	public final void setTimeScale(int in_timeScale)
	{
		this.timeScale = in_timeScale;
	}

	/**
	 * These setters write straight into the estimator's fields; start calls its init afterwards.
	 */
	public final void setMaxValuesCount(int in_maxValuesCount)
	{
		this.throughputStats.maxValuesCount = in_maxValuesCount;
	}

	public final void setThroughputMultiplier(float in_throughputMultiplier)
	{
		this.throughputStats.throughputMultiplier = in_throughputMultiplier;
	}

	public final void setTypicalInitialBandwidth(int in_typicalInitialBandwidth)
	{
		this.throughputStats.typicalInitialBandwidth = in_typicalInitialBandwidth;
	}

	public final void setWeight(float in_weight)
	{
		this.throughputStats.weight = in_weight;
	}

	public final void setCount(int in_count)
	{
		this.throughputStats.count = in_count;
	}

	public final void setDeviation(int in_deviation)
	{
		this.throughputStats.deviation = in_deviation;
	}

	public final void setBandwidthReductionFactor(float in_bandwidthReductionFactor)
	{
		// Stores 1 plus the argument, so passing 0.05 gives the default factor of 1.05.
		this.bandwidthReductionFactor = 1.0f + in_bandwidthReductionFactor;
	}

	public final void setSecondCount(int in_secondCount)
	{
		this.throughputStats.secondCount = in_secondCount;
	}

	public final void setSecondDeviation(int in_secondDeviation)
	{
		this.throughputStats.secondDeviation = in_secondDeviation;
	}

	public final void setAudio(DRMContent$AudioTrack in_audioTrack, DRMContent$AudioQualityLevel in_audioQuality)
	{
		AgentLog.info("SmoothStreamingSegmentator", "Setting audio: track: %s quality level: %s", in_audioTrack, in_audioQuality);
		this.audioTrack = in_audioTrack;
		this.audioQualityLevel = in_audioQuality;

		// Cached segments were muxed with the previous audio, so they are dropped and the prefetch
		// thread is interrupted to start again.
		this.cache.clear();
		if (this.prefetchThread != null)
		{
			this.prefetchThread.interrupt();
		}
	}

	/**
	 * Read when each segment is built, so only segments built after this call use the new track.
	 */
	public final void setSubtitleTrack(DRMContent$SubtitleTrack in_subtitle)
	{
		if (this.subtitleTrack != in_subtitle)
		{
			this.subtitleTrack = in_subtitle;
		}
	}

	/**
	 * Points the cache's current target at the fragment that covers in_timestamp, at the cache's
	 * current bitrate, then interrupts the prefetch thread. Does nothing when there is no prefetch
	 * thread. Returns without interrupting when no bitrate has been chosen yet (-1).
	 */
	public final void refreshTarget(int in_timestamp)
	{
		if (this.prefetchThread != null)
		{
			(new Object[1])[0] = in_timestamp;
			ChunkEntry fragment = SmoothManifestHelper.findChunkForTime(this.manifest, in_timestamp, this.timeScale);
			if (fragment != null)
			{
				int bitRate = this.cache.getCurrentBitrate();
				if (bitRate == -1)
				{
					return;
				}
				TrackInfo stream = this.manifest.isLive() ? this.manifest.getLiveVideoTrack() : this.manifest.getVideoTrack();
				int qualityLevel = stream.getQualityIndex().intValue();
				long timestamp = fragment.timestamp;
				int duration = fragment.index;
				String newTarget = SmoothManifestHelper.buildTarget(bitRate, timestamp, duration, this.timeScale, qualityLevel);
				this.cache.setCurrentTarget(newTarget);
			}
			// Also reached when no chunk matches the timestamp; the target is then left unchanged.
			this.prefetchThread.interrupt();
		}
	}

	/**
	 * Must be called before start to take effect there, because it decides whether start launches
	 * background threads.
	 */
	public final void setVideoQuality(DRMContent$VideoQualityLevel in_videoQuality)
	{
		this.hasVideoQuality = true;
		this.videoQualityLevel = in_videoQuality;
	}

	/**
	 * Call once before getSegment. Initialises the estimator, builds the HTTP client and lets an
	 * optional hook configure it for segmentUrl, then starts the background threads unless a fixed
	 * video quality was set.
	 */
	public final void start()
	{
		this.throughputStats.init();

		new StringBuilder("   Number of Cached Segments:  ").append(this.cache.getCapacity());
		new StringBuilder("   Throughput Multiplier:      ").append(this.throughputStats.throughputMultiplier);
		new StringBuilder("   Download Thread Ratio:      ").append(this.downloadThreadRatio).append("%");
		new StringBuilder("       Count:                  ").append(this.throughputStats.count);
		new StringBuilder("       Deviation:              ").append(this.throughputStats.deviation).append("%");
		new StringBuilder("       Weight:                 ").append(this.throughputStats.weight);
		new StringBuilder("       Count:                  ").append(this.throughputStats.secondCount);
		new StringBuilder("       Deviation:              ").append(this.throughputStats.secondDeviation).append("%");
		new StringBuilder("   Max Values Count:           ").append(this.throughputStats.maxValuesCount);
		new StringBuilder("   Typical Initial Bandwidth:  ").append(this.throughputStats.typicalInitialBandwidth * 8L / 1024L).append("kbps");
		new StringBuilder("   Bandwidth Reduction Factor: ").append(this.bandwidthReductionFactor);
		this.httpClient = AgentLog.createHttpClient();
		if (AgentLog.httpClientSetup != null)
		{
			AgentLog.httpClientSetup.setupClient(this.httpClient, this.segmentUrl);
		}

		// With a fixed video quality there are no background threads, so each request downloads on
		// the thread that calls getSegment.
		if (!hasVideoQuality)
		{
			this.prefetchThread = new PrefetchThread(this, this.timeScale);
			this.prefetchThread.start();
			this.fetchThread = new FetchThread(this, this.timeScale);
			this.fetchThread.start();
		}

		this.shutDown = false;
		this.started = true;
	}

	/**
	 * Returns at once when already shut down. Otherwise it stops the pool and the background
	 * threads, closes the cache, and then nulls the cache, the threads and the content reference.
	 */
	public final void shutdown()
	{
		if (this.shutDown)
		{
			AgentLog.info("SmoothStreamingSegmentator", "Already shutdown, will simply return");
			return;
		}
		long start = System.currentTimeMillis();
		AgentLog.info("SmoothStreamingSegmentator", "Shutting down as a result of shutdown called");
		// Interrupts any download tasks still running in the pool.
		this.executor.shutdownNow();
		if (!this.hasVideoQuality)
		{
			this.prefetchThread.requestStop();
			this.prefetchThread.interrupt();
			this.fetchThread.requestStop();
			this.fetchThread.interrupt();
			// Cache teardown errors are logged rather than thrown, so shutdown still finishes and
			// marks itself done.
			try
			{
				this.cache.clear();
				this.cache.close();
				this.cache.setCachedTargets((List<String>)null);
			}
			catch (Exception e)
			{
				AgentLog.error("SmoothStreamingSegmentator", "Error while closing down: " + e.getMessage(), e);
			}
		}
		AgentLog.info("SmoothStreamingSegmentator", "Shutdown completed in " + (System.currentTimeMillis() - start));
		this.prefetchThread = null;
		this.fetchThread = null;
		this.cache = null;
		this.drmContent = null;
		this.shutDown = true;
	}

	/**
	 * Moves the cache's current target to in_targetQuality at the fragment being played, then
	 * restarts background fetching. The call is skipped only when the current bitrate already
	 * equals the target and the manifest has a single quality index.
	 */
	public final void switchBitrate(int in_targetQuality, List<String> in_cachedTargets)
	{
		// Example: current 800000 and target 800000 on a single-index manifest returns with no
		// change; with several quality indexes the target is rebuilt even for the same bitrate.
		if (!(this.cache.getCurrentBitrate() == in_targetQuality && this.manifest.hasSingleQualityIndex()))
		{
			AgentLog.debug("SmoothStreamingSegmentator", "Bitrate switch signalled %d -> %d", this.cache.getCurrentBitrate(), in_targetQuality);
			this.setCachedTargets(in_cachedTargets);
			this.waiting.set(true);
			TrackInfo stream;
			if (this.manifest.isLive())
			{
				stream = this.manifest.getLiveVideoTrack();
			}
			else
			{
				stream = this.manifest.getVideoTrack();
			}
			String newTarget;
			// No target yet: start at the track's first chunk, with duration 0, and with quality
			// index 0 on single-index manifests.
			if (this.cache.getCurrentTarget() == null)
			{
				long timestamp = ((ChunkEntry)stream.getChunks().get(0)).timestamp;
				int qualityLevel = this.manifest.hasSingleQualityIndex() ? 0 : stream.getQualityIndex().intValue();
				newTarget = SmoothManifestHelper.buildTarget(in_targetQuality, timestamp, 0, this.timeScale, qualityLevel);
			}
			else
			{
				// Otherwise keep the position by finding the chunk at the cache's current
				// timestamp and reusing the quality index parsed from the current target. With no
				// matching chunk the method returns before the target changes, though the cached
				// targets were already replaced.
				ChunkEntry fragment = SmoothSession.findChunk(stream.getChunks(), this.cache.getCurrentTimestamp());
				if (fragment != null)
				{
					int currentBitrate = SmoothManifestHelper.parseQualityIndex(this.cache.getCurrentTarget());
					long timestamp = fragment.timestamp;
					int duration = fragment.index;
					newTarget = SmoothManifestHelper.buildTarget(in_targetQuality, timestamp, duration, this.timeScale, currentBitrate);
				}
				else
				{
					return;
				}
			}
			this.cache.setCurrentTarget(newTarget);
			bitrateSwitches++;
			// Interrupts both threads and cancels pending downloads, so they stop working on
			// targets for the old bitrate.
			if (!this.hasVideoQuality)
			{
				this.fetchThread.interrupt();
				this.cache.cancelPending();
				this.prefetchThread.interrupt();
			}
		}
	}

	public final void setCachedTargets(List<String> in_cachedTargets)
	{
		this.cache.setCachedTargets(in_cachedTargets);
	}

	/**
	 * Changes which video variant buildSegmentInfo picks. Cached segments used the old selector,
	 * so they are cleared and prefetch is restarted.
	 */
	public final void setSelector(String in_name, String in_value)
	{
		AgentLog.info("SmoothStreamingSegmentator", "Updating selector to: %s -> %s", in_name, in_value);
		this.selectorName = in_name;
		this.selectorValue = in_value;

		this.cache.clear();
		if (this.prefetchThread != null)
		{
			this.prefetchThread.interrupt();
		}
	}

	private boolean started;

	/**
	 * Polls the cache every 100 ms while another thread downloads in_target. It stops on a cache
	 * hit, on shutdown, when that download ends, or when the time budget runs out. It returns null
	 * on timeout, interrupt or error; in each case it only updates a counter.
	 */
	private TSSegmentInfo waitForSegment(String in_target)
	{
		AgentLog.debug("SmoothStreamingSegmentator", "Download of segment " + in_target + " in-progress, waiting...");
		TSSegmentInfo segmentInfo = null;
		try
		{
			long before = System.currentTimeMillis();
			TrackInfo stream = this.manifest.isLive() ? this.manifest.getLiveVideoTrack() : this.manifest.getVideoTrack();
			// Example of the default budget: a fragment duration of 2 with timeScale 1 gives
			// fragmentTime 2000 and waitTime 4000 ms, which is 40 polls.
			int fragmentTime = (int)stream.getFragmentDuration() * 1000;
			double waitTime = timeScale * fragmentTime * 2;

			// With a fixed quality the budget comes from the bitrate and measured throughput
			// instead, with a floor of 10000 ms. The local timeScale here is a throughput value,
			// which falls back to a tenth of the bitrate's byte rate when no average exists yet.
			if (hasVideoQuality)
			{
				int timeEstimate = 10000;
				int bitrate = videoQualityLevel.mBitRate;
				new StringBuilder("Bitrate:").append(bitrate).append(", currAvg:").append(throughputStats.getAverage() / 4L);
				double timeScale = throughputStats.getAverage() / throughputStats.throughputMultiplier;
				if (timeScale == 0.0)
				{
					timeScale = bitrate / 8 / 10;
				}

				// Example: bitrate 800000 with no average gives a throughput of 10000, so 100000 /
				// 2500 = 40; with fragmentTime 2000 the budget is 2000 * 40 * 2 = 160000 ms.
				waitTime = Math.max(timeEstimate, (fragmentTime * (int)((bitrate / 8) / (timeScale / 4)) * 2));
			}
			AgentLog.info("SmoothStreamingSegmentator", "Segment wait timeout set to " + waitTime);

			long waitSlice = 100;
			// Polls at most waitTime / 100 times; a budget under 100 ms means no polls, and the
			// result stays null.
			for (int i = (int)(waitTime / waitSlice); i > 0; i--)
			{
				segmentInfo = this.cache.get(in_target);
				if (segmentInfo != null || this.shutDown)
				{
					// found it (or shutdown called?)!
					break;
				}
				// Once no one is downloading, a final lookup decides the result: the other thread
				// either stored the segment or gave up.
				if (this.cache.isDownloading(in_target))
				{
					Thread.sleep(waitSlice);
				}
				else
				{
					segmentInfo = this.cache.get(in_target);
					break;
				}
			}

			long after = System.currentTimeMillis();
			long delay = (after - before);
			if (segmentInfo != null)
			{
				successfulWaits++;
				AgentLog.debug("SmoothStreamingSegmentator", "Segment for target " + in_target + " finished by other thread (we waited for " + delay + " ms)");
			}
			else
			{
				AgentLog.error("SmoothStreamingSegmentator", "Timed out waiting on segment download (after " + waitTime + " ms)", new Object[0]);
				uselessWaits++;
			}
		}
		catch (InterruptedException e)
		{
			interruptedWaits++;
		}
		catch (Exception e)
		{
			waitErrors++;
			AgentLog.error("SmoothStreamingSegmentator", "Error occurred while waiting on segment: " + e.getMessage(), e);
		}
		return segmentInfo;
	}

	/**
	 * Entry point for the media player. Marks in_target as current, then returns the cached
	 * segment if there is one. Otherwise it either waits for the thread already downloading the
	 * target or claims the download itself; if there is still no segment, it downloads on this
	 * thread. Returns null when every path fails.
	 */
	public final TSSegmentInfo getSegment(String in_target) throws InterruptedException
	{
		String threadName = Thread.currentThread().getName();
		AgentLog.debug("SmoothStreamingSegmentator", threadName + " " +in_target + " requested by media player");
		AgentLog.info("SmoothStreamingSegmentator", "[%s] Cache Size: %d", threadName, this.cache.size());
		AgentLog.info("SmoothStreamingSegmentator", "[%s] Cached targets: %s", threadName, this.cache.getCachedTargets());
		// Set before the lookup so the cache's current position follows the player, even on a hit.
		this.cache.setCurrentTarget(in_target);
		TSSegmentInfo segmentInfo = this.cache.get(in_target);
		boolean wasCached = false;
		if (segmentInfo != null)
		{
			cacheHits++;
			AgentLog.debug("SmoothStreamingSegmentator", threadName + " Found segment " + in_target + " in cache.");
			// A cached segment reports the bandwidth of the most recent download, not the one
			// measured when the segment was built.
			segmentInfo._throughPut = lastThroughPut.get();
		}
		else
		{
			cacheMisses++;
			// true means this thread now owns the download slot and must release it with
			// finishDownload; false means another thread owns it.
			if (!this.cache.startDownload(in_target))
			{
				segmentInfo = waitForSegment(in_target);
			}
			else
			{
				// Marks that this thread claimed the download slot; the finally block below
				// releases it.
				wasCached = true;
			}

			// Also reached after a failed wait, so a waiter that timed out downloads the target
			// itself without owning the slot.
			if (segmentInfo == null)
			{
				try
				{
					ownDownloads++;
					AgentLog.error("SmoothStreamingSegmentator", threadName + " Starting active self-download of " + in_target, new Object[0]);
					segmentInfo = downloadSegment(buildSegmentInfo(in_target));
					if (segmentInfo != null)
					{
						AgentLog.info("SmoothStreamingSegmentator", "Segment for target %s retrieved", in_target);
					}
				}
				finally
				{
					// Released even when downloadSegment throws, so other waiters stop polling for
					// this target.
					if (wasCached)
					{
						this.cache.finishDownload(in_target);
					}
				}
			}
		}
		if (segmentInfo == null)
		{
			AgentLog.error("SmoothStreamingSegmentator", "After all that, nothing was obtained for target " + in_target + ", returning null", new Object[0]);
		}
		return segmentInfo;
	}

	/**
	 * Turns a target string into a SegmentInfo by parsing the bitrate and time range from it and
	 * listing fragment URLs per media type from the manifest. Bitrate 0 means an audio-only
	 * segment whose chunks come straight from the target's range. Otherwise the audio and subtitle
	 * parts are chosen to cover the summed duration of the video chunks.
	 */
	final SegmentInfo buildSegmentInfo(String in_target)
	{
		SegmentInfo segmentInfo = new SegmentInfo();
		int bitrate = SmoothManifestHelper.parseBitrate(in_target);
		segmentInfo.audioOnly = (bitrate == 0);
		if (segmentInfo.audioOnly)
		{
			segmentInfo = new SegmentInfo();
			segmentInfo.audioOnly = true;
			long startTime = SmoothManifestHelper.parseStartTime(in_target);
			long endTime = SmoothManifestHelper.parseEndTime(in_target);
			String audioTrackName = this.getAudioName();

			if (AgentLog.isDebugEnabled())
			{
				(new Object[1])[0] = in_target;
				(new Object[1])[0] = 0;
				(new Object[1])[0] = startTime;
				(new Object[1])[0] = endTime;
				(new Object[1])[0] = audioTrackName == null ? "<default>" : audioTrackName;
			}

			TrackInfo audioTrack = this.manifest.getAudioTrack(audioTrackName);
			List<ChunkEntry> list = SmoothManifestHelper.getChunksInRange(audioTrack.getChunks(), startTime, endTime);
			QualityInfo qualityInfo = this.manifest.getAudioQuality(audioTrackName, this.audioQualityLevel.mBitRate);

			AgentLog.info("SmoothStreamingSegmentator", "Found list of %d video chunks for target %s", list.size(), in_target);

			List<SegmentPart> segmentParts = new ArrayList<SegmentPart>();
			// Sum of the chunk durations, used only to size the subtitle window.
			long duration = 0;
			for (ChunkEntry entry : list)
			{
				duration += entry.duration;
				URL url = SmoothManifestHelper.buildFragmentUrl(this.manifest.getBaseUrl(), audioTrack.getUrlTemplate(), qualityInfo, entry.timestamp, entry.index);

				SegmentPart segPart = new SegmentPart();
				segPart.url = url;
				segPart.chunkEntry = entry;

				segmentParts.add(segPart);
			}
			segmentInfo.audioParts = segmentParts;
			segmentInfo.url = this.manifest.getBaseUrl();
			segmentInfo.audioStartTimeStamp = startTime;
			segmentInfo.audioPrivateData = this.manifest.getAudioPrivateData(audioTrackName);
			segmentInfo.handles = this.drmHeaders;
			// Bitrate 0 is also copied into every Chunk that downloadSegment builds for this
			// segment.
			segmentInfo.videoBitRate = 0;
			segmentInfo.target = in_target;

			this.fillSubtitleParts(segmentInfo, startTime, duration);
		}
		else
		{

			long startTime = SmoothManifestHelper.parseStartTime(in_target);
			long endTime = SmoothManifestHelper.parseEndTime(in_target);
			String audioTrackName = this.audioTrack == null ? null : this.audioTrack.mName;

			if (AgentLog.isDebugEnabled())
			{
				(new Object[1])[0] = in_target;
				(new Object[1])[0] = bitrate;
				(new Object[1])[0] = startTime;
				(new Object[1])[0] = endTime;
				(new Object[1])[0] = audioTrackName == null ? "<default>" : audioTrackName;
				(new Object[1])[0] = this.audioQualityLevel.mBitRate;
				(new Object[1])[0] = segmentInfo.audioOnly ? "yes" : "no";
			}

			QualityInfo qualityInfo;
			if (segmentInfo.audioOnly)
			{
				qualityInfo = SmoothSession.EMPTY_QUALITY;
			}
			else
			{
				qualityInfo = this.manifest.getVideoQuality(bitrate, this.selectorName, this.selectorValue);
			}

			// Chunks between the target's start and end times. The list must not be empty, because
			// its first entry supplies the segment index.
			List<ChunkEntry> entries = SmoothManifestHelper.getChunksInRange(this.manifest.getVideoTrack().getChunks(), startTime, endTime);
			AgentLog.info("SmoothStreamingSegmentator", "Found list of %d video chunks for target %s", entries.size(), in_target);

			long duration = 0;
			for (ChunkEntry entry : entries)
			{
				duration += entry.duration;
				SegmentPart segPart = new SegmentPart();
				segPart.url = SmoothManifestHelper.buildFragmentUrl(this.manifest.getBaseUrl(), this.manifest.getVideoTrack().getUrlTemplate(), qualityInfo, entry.timestamp, entry.index);
				segPart.chunkEntry = entry;

				segmentInfo.videoParts.add(segPart);
			}
			segmentInfo.videoStartTimeStamp = startTime;
			segmentInfo.videoPrivateData = this.manifest.getVideoPrivateData(bitrate, this.selectorName, this.selectorValue);
			segmentInfo.url = this.manifest.getBaseUrl();
			// Index of the first video chunk; it is copied into every Chunk and passed to the
			// muxer.
			segmentInfo.index = entries.get(0).index;
			segmentInfo.handles = this.drmHeaders;
			segmentInfo.videoBitRate = bitrate;
			segmentInfo.target = in_target;

			// Audio and text are matched to the video by start time plus summed video duration,
			// not by the target's end time.
			this.fillAudioParts(segmentInfo, startTime, duration);
			this.fillSubtitleParts(segmentInfo, startTime, duration);
		}
		return segmentInfo;
	}

	/**
	 * Returns null for no track or for the default track, and the track's name otherwise.
	 */
	private String getAudioName()
	{
		String audioTrackName;
		if (this.audioTrack != null && this.audioTrack != DRMContent.DEFAULT_AUDIO_TRACK)
		{
			audioTrackName = this.audioTrack.mName;
		}
		else
		{
			audioTrackName = null;
		}
		return audioTrackName;
	}

	/**
	 * Picks the audio chunks that cover startTime to startTime plus duration at the selected audio
	 * quality, and replaces the segment's audio parts with them. The audio start timestamp is the
	 * first audio chunk's own timestamp, which can differ from the video start. An empty chunk
	 * list makes get(0) throw.
	 */
	private void fillAudioParts(SegmentInfo segmentInfo, long startTime, long duration)
	{
		String audioTrackName = this.getAudioName();
		TrackInfo audioTrack = this.manifest.getAudioTrack(audioTrackName);
		QualityInfo qualityInfo = this.manifest.getAudioQuality(audioTrackName, this.audioQualityLevel.mBitRate);
		List<ChunkEntry> chunkEntries = SmoothManifestHelper.getChunksForDuration(audioTrack.getChunks(), startTime, duration);
		AgentLog.info("SmoothStreamingSegmentator", "Found list of %d audio chunks for target", chunkEntries.size());
		ChunkEntry firstAudio = chunkEntries.get(0);
		String.format("Selected first audio fragment with index %d starting at timestamp %d (bitrate: %d)", firstAudio.index, firstAudio.timestamp, qualityInfo.getBitrate());
		List<SegmentPart> audioSegmentInfoParts = new ArrayList<>();
		for (ChunkEntry chunkEntry : chunkEntries)
		{
			SegmentPart segPart = new SegmentPart();
			segPart.url = SmoothManifestHelper.buildFragmentUrl(this.manifest.getBaseUrl(), audioTrack.getUrlTemplate(), qualityInfo, chunkEntry.timestamp, chunkEntry.index);
			segPart.chunkEntry = chunkEntry;

			audioSegmentInfoParts.add(segPart);
		}
		segmentInfo.audioParts = audioSegmentInfoParts;
		segmentInfo.audioStartTimeStamp = firstAudio.timestamp;
		segmentInfo.audioPrivateData = this.manifest.getAudioPrivateData(audioTrackName);
	}

	/**
	 * Adds text parts only when the manifest has text tracks and a real subtitle track is
	 * selected. Leading chunks whose timestamps the subtitle manager already marks as processed
	 * are dropped; only that leading run is checked, so later processed chunks are kept.
	 */
	private void fillSubtitleParts(SegmentInfo segmentInfo, long startTime, long duration)
	{
		DRMContent$SubtitleTrack subtitleTrack = this.subtitleTrack;
		if (this.manifest.hasTextTracks() && subtitleTrack != null && subtitleTrack != DRMContent.NO_SUBTITLE_TRACK)
		{
			TrackInfo textTrack = this.manifest.getTextTrack(subtitleTrack.mLanguage);
			List<ChunkEntry> allEntries = textTrack.getChunks();
			// Only the first quality of the text track is used.
			QualityInfo qualityInfo = (QualityInfo)textTrack.getQualities().get(0);
			List<ChunkEntry> chunkEntries = SmoothManifestHelper.getChunksForDuration(allEntries, startTime, duration);

			// we have some fragments, check if we really need them
			if (!chunkEntries.isEmpty())
			{
				ChunkEntry firstText = chunkEntries.get(0);
				// Example: chunks at 0, 20000000 and 40000000, with 0 already processed, leave the
				// last two.
				while (this.drmContent.getSubtitleManager().isProcessed(textTrack.getLanguage(), firstText.timestamp))
				{
					// first one already processed, remove it
					chunkEntries.remove(0);
					if (chunkEntries.isEmpty())
					{
						break;
					}
					firstText = chunkEntries.get(0);
				}
			}
			if (!chunkEntries.isEmpty())
			{
				List<SegmentPart> textSegmentInfoParts = new ArrayList<SegmentPart>();
				for (ChunkEntry chunkEntry : chunkEntries)
				{
					SegmentPart segPart = new SegmentPart();
					segPart.chunkEntry = chunkEntry;
					segPart.url = SmoothManifestHelper.buildFragmentUrl(this.manifest.getBaseUrl(), textTrack.getUrlTemplate(), qualityInfo, chunkEntry.timestamp, chunkEntry.index);
					textSegmentInfoParts.add(segPart);
				}
				(new Object[1])[0] = chunkEntries;
				// Appended to the existing list, whereas the audio parts are replaced.
				segmentInfo.textParts.addAll(textSegmentInfoParts);
				segmentInfo.language = textTrack.getLanguage();
			}
			else
			{
				new StringBuilder("Subtitles for timestamp ").append(startTime / 10000L).append(" already processed, not doing it again.");
			}
		}
	}

	/**
	 * Downloads every part of segmentInfo in parallel and muxes them into a TSSegmentInfo. The
	 * tasks for each media type share one chunk list and one counter; the calling thread joins
	 * them on a barrier sized to all tasks plus itself. Returns null when the barrier breaks, or
	 * when muxing fails with no active prefetch thread. Throws InterruptedException on interrupt,
	 * and DRMAgentException for download errors or any other failure.
	 */
	public final TSSegmentInfo downloadSegment(SegmentInfo segmentInfo) throws InterruptedException
	{
		String name = String.valueOf(Thread.currentThread().getId());
		QOSInfo$MediaFragment fragmentStats = new QOSInfo$MediaFragment();
		try
		{
			// Threads per media type are downloadThreadRatio percent of the part count, capped at
			// 3. Example: 5 parts at 50% round to 3; 1 part at 40% still gets 1 thread, since any
			// type with parts gets at least one downloader.
			int numberVideoDownloaders = segmentInfo.audioOnly ? 0 : Math.min(Math.min(3, segmentInfo.videoParts.size()), Math.max(1, Math.round((float)segmentInfo.videoParts.size() * ((float)this.downloadThreadRatio / 100.0f))));
			// Audio has no audio-only guard, but with no audio parts the outer Math.min still
			// yields 0 downloaders.
			int numberAudioDownloaders = Math.min(Math.min(3, segmentInfo.audioParts.size()), Math.max(1, Math.round((float)segmentInfo.audioParts.size() * ((float)this.downloadThreadRatio / 100.0f))));
			// The extra participant is this thread, which awaits the barrier itself; any text adds
			// exactly one participant, matching the single text task.
			int numberParticipants = numberVideoDownloaders + numberAudioDownloaders + 1;
			if (!segmentInfo.textParts.isEmpty())
			{
				numberParticipants++;
			}
			// Handed to every task through configure; its count equals the tasks submitted below
			// plus this thread.
			CyclicBarrier barrier = new CyclicBarrier(numberParticipants);
			AgentLog.debug("SmoothStreamingSegmentator", "[" + name + "] Downloading " + segmentInfo.target + ". " + (numberParticipants - 1) + " DL threads for " +
			          (segmentInfo.videoParts.size() + segmentInfo.audioParts.size() + segmentInfo.textParts.size()) + " chunks.");
			List<Chunk> videoChunkList = new ArrayList<Chunk>();
			List<Chunk> audioChunkList = new ArrayList<Chunk>();
			List<Chunk> textChunkList = new ArrayList<Chunk>();
			// populate video chunk list
			if (!segmentInfo.audioOnly)
			{
				for (SegmentPart segmentPart : segmentInfo.videoParts)
				{
					Chunk chunk = new Chunk();
					chunk.url = segmentPart.url;
					chunk.dataOwned = true;
					// Every chunk, including audio and text, carries the segment's video bitrate
					// and index.
					chunk.bitRate = segmentInfo.videoBitRate;
					chunk.index = segmentInfo.index;
					chunk.type = MediaType.Video;
					// All chunks share one QOS fragment object, which is filled with the segment's
					// stats after muxing.
					chunk.fragment = fragmentStats;
					videoChunkList.add(chunk);
				}
			}

			// Byte total shared by all tasks; computeBandwidth divides it by the elapsed time.
			AtomicLong downloadSize = new AtomicLong();
			// populate audio chunk list
			for (SegmentPart segmentPart : segmentInfo.audioParts)
			{
				Chunk chunk = new Chunk();
				chunk.url = segmentPart.url;
				chunk.dataOwned = true;
				chunk.bitRate = segmentInfo.videoBitRate;
				chunk.index = segmentInfo.index;
				chunk.type = MediaType.Audio;
				chunk.fragment = fragmentStats;
				audioChunkList.add(chunk);
			}

			// populate text chunk list
			for (SegmentPart segmentPart : segmentInfo.textParts)
			{
				Chunk chunk = new Chunk();
				chunk.url = segmentPart.url;
				// Text chunks keep their own timestamp, which parseSubtitles uses to offset and
				// mark each subtitle fragment.
				chunk.timestamp = segmentPart.chunkEntry.timestamp;
				// we do not own the text data
				chunk.dataOwned = false;
				chunk.bitRate = segmentInfo.videoBitRate;
				chunk.index = segmentInfo.index;
				chunk.type = MediaType.Text;
				chunk.fragment = fragmentStats;
				textChunkList.add(chunk);
			}

			// Timing for bandwidth and for the segment's duration stats starts here, before the
			// tasks are submitted.
			long before = System.currentTimeMillis();
			// now spawn every thread
			List<Future<Chunkinator>> chunkinatorList = new ArrayList<>();
			SmoothStreamingSegmentator.checkInterrupted();
			// On only with a fixed video quality, and only when this segment is at that quality's
			// bitrate.
			boolean useIFrameOptimization = this.hasVideoQuality && segmentInfo.videoBitRate == this.videoQualityLevel.mBitRate;

			if (!segmentInfo.audioOnly)
			{
				// One counter per media type, shared by that type's tasks over their common list.
				AtomicInteger counter = new AtomicInteger();
				for (int i = 0; i < numberVideoDownloaders; i++)
				{
					Chunkinator chunkinator = new Chunkinator(this.segmentUrl, useIFrameOptimization, this.threadCount);
					chunkinator.configure(segmentInfo.getNativeHandlePointer2(), barrier, videoChunkList, counter, this.httpClient, downloadSize, null);
					Future f = this.executor.submit(chunkinator);
					chunkinatorList.add(f);
				}
			}
			{
				AtomicInteger counter = new AtomicInteger();
				for (int i = 0; i < numberAudioDownloaders; i++)
				{
					Chunkinator chunkinator = new Chunkinator(this.segmentUrl, useIFrameOptimization, this.threadCount);
					// Only the audio tasks are given the cache.
					chunkinator.configure(segmentInfo.getNativeHandlePointer2(), barrier, audioChunkList, counter, this.httpClient, downloadSize, this.cache);
					Future f = this.executor.submit(chunkinator);
					chunkinatorList.add(f);
				}
			}

			if (!textChunkList.isEmpty())
			{
				AtomicInteger counter = new AtomicInteger();
				Chunkinator chunkinator = new Chunkinator(this.segmentUrl, useIFrameOptimization, this.threadCount);
				chunkinator.configure(segmentInfo.getNativeHandlePointer2(), barrier, textChunkList, counter, this.httpClient, downloadSize, null);
				Future f = this.executor.submit(chunkinator);
				chunkinatorList.add(f);
			}

			DRMError error = null;
			String errorMsg = null;
			boolean isError = false;
			try
			{
				SmoothStreamingSegmentator.checkInterrupted();
				// The barrier can already be broken by then, in which case await is skipped;
				// f.get() below still blocks until each task ends.
				if (!barrier.isBroken())
				{
					barrier.await();
				}
				AgentLog.info("SmoothStreamingSegmentator", "[%s] Barrier broken, evaluating chunkinator state(s)", name);
				for (Future<Chunkinator> f : chunkinatorList)
				{
					// The first failed task decides the reported error; the tasks after it are not
					// examined.
					if (f.get().isFailed())
					{
						AgentLog.error("SmoothStreamingSegmentator", "Error occurred: " + f.get().getErrorMessage());
						// at least an error occurred!
						isError = true;
						error = f.get().getError();
						errorMsg = f.get().getErrorMessage();
						break;
					}
				}
			}
			catch (BrokenBarrierException e)
			{
				// The barrier broke while this thread waited: cancel every task, free the video
				// chunks and return null.
				AgentLog.error("SmoothStreamingSegmentator", "Barrier broken while attempting to wait for chunkinators to complete");
				cancelAll(chunkinatorList);
				freeChunks(videoChunkList);
				return null;
			}
			catch (InterruptedException e)
			{
				// Cancels the tasks and frees the video chunks before throwing a new
				// InterruptedException to the caller.
				cancelAll(chunkinatorList);
				freeChunks(videoChunkList);
				throw new InterruptedException("Interrupted while waiting for threads to complete");
			}

			// Download failure: frees the video chunks, notifies the native error callback, then
			// throws with the task's DRMError.
			if (isError)
			{
				AgentLog.error("SmoothStreamingSegmentator", "Error detected during chunkination (for download)" + errorMsg + " (" + error + ")");
				AgentLog.error("SmoothStreamingSegmentator", "Freeing all decrypted chunks due to error");
				freeChunks(videoChunkList);
				DRMAgentNativeBridge.nativeErrorCallback(error, this.segmentUrl);
				throw new DRMAgentException("Error while downloading data: " + errorMsg, error);
			}

			int bandwidth = 0;
			// With a fixed quality the bandwidth stays 0, and that 0 is what the segment and
			// lastThroughPut record.
			if (!this.hasVideoQuality)
			{
				bandwidth = this.computeBandwidth(segmentInfo, downloadSize, before, chunkinatorList);
			}

			// Subtitles are parsed before muxing, and parseSubtitles always releases the text
			// chunks.
			List<Subtitle> subtitles = this.parseSubtitles(segmentInfo, textChunkList);
			SmoothStreamingSegmentator.checkInterrupted();
			long muxStart = System.currentTimeMillis();
			TSSegmentInfo segmentInfo1;
			// With skipMux set the native mux is not called, and an empty TSSegmentInfo gets the
			// stats below.
			if (AgentLog.skipMux)
			{
				segmentInfo1 = new TSSegmentInfo();
			}
			else
			{
				segmentInfo1 = muxChunks(segmentInfo, videoChunkList, audioChunkList, bandwidth, error);
			}
			if (segmentInfo1 != null)
			{
				// Only a successful result updates lastThroughPut, which later cache hits report.
				this.lastThroughPut.set(bandwidth);
				segmentInfo1._throughPut = bandwidth;
				long after = System.currentTimeMillis();
				long elapsedSincePrepare = (after - before);
				AgentLog.info("SmoothStreamingSegmentator", "[%s] Target %s : %d byte(s) created in %d ms (muxed in %d ms) with an average throughput of %d Bps.", Thread.currentThread().getName(), segmentInfo.target, segmentInfo1._segmentSize, elapsedSincePrepare, after - muxStart, bandwidth);

				// update stats
				fragmentStats.mIndex = segmentInfo.index;
				fragmentStats.mBitrate = segmentInfo.videoBitRate;
				fragmentStats.mDataSize = segmentInfo1._segmentSize;
				fragmentStats.mDuration = elapsedSincePrepare;
				segmentInfo1._mediaFragment = fragmentStats;
				segmentInfo1._subtitles = subtitles;
			}
			return segmentInfo1;
		}
		catch (InterruptedException e)
		{
			throw e;
		}
		catch (DRMAgentException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			AgentLog.error("SmoothStreamingSegmentator", "Error occurred during segment preparation: " + e.getMessage(), e);
			throw new DRMAgentException("Error occurred during segment preparation: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
		}
	}

	/**
	 * Returns the byte rate to report as target bandwidth. It returns 0 when the manifest is live,
	 * when there is a single bitrate, or when the top bitrate is already selected and the measured
	 * rate exceeds its padded threshold. Otherwise it sums the tasks' fragment stats, feeds the
	 * bytes to the estimator and matches the result against the bitrate ladder.
	 */
	private int computeBandwidth(SegmentInfo segmentInfo, AtomicLong downloadSize, long before, List<Future<Chunkinator>> LIST) throws InterruptedException, ExecutionException
	{
		long after = System.currentTimeMillis();

		long duration = (after - before);
		// Integer division happens before scaling: 250000 bytes in 400 ms gives 625 * 1000 =
		// 625000 B/s. A 0 ms duration counts as 1 ms.
		int bandwidth = (int)(downloadSize.get() / (duration == 0 ? 1 : duration) * 1000);

		SmoothStreamingSegmentator.checkInterrupted();
		// Skip algorithm in case our manifest is a live one, or we have a single only bitrate
		if (!this.manifest.isLive() && !(this.bitrates.size() == 1))
		{
			// Top of the ascending ladder, converted to bytes per second.
			int lastVideoBitrate = this.bitrates.get(this.bitrates.size() - 1) / 8;

			int lastBitrate = this.cache.getCurrentBitrate() / 8;
			new StringBuilder("Top:").append(lastVideoBitrate).append(" Last:").append(lastBitrate);
			// This should help to prevent superfluous bitrate switches
			// if last bitrate is top bitrate, and we already elected it
			// then do not attempt to compute a better one
			if (lastBitrate != lastVideoBitrate || bandwidth <= (int)((lastVideoBitrate + this.audioQualityLevel.mBitRate / 8) * this.bandwidthReductionFactor))
			{
				long totalDataRead = 0;
				long totalElapsed = 0;
				for (Future<Chunkinator> f : LIST)
				{
					// Each task's stats are collected into a pooled sample, added to the totals
					// and returned to the pool.
					TransferSample stats = DownloadStats.collect(f.get().getFragmentStats());
					totalDataRead += stats.bytes;
					totalElapsed += stats.elapsed;
					BufferPool.getStatsPool().release(stats);
				}

				long throughput = this.throughputStats.addSample(totalDataRead);
				AgentLog.info("SmoothStreamingSegmentator", "Target %s statistics: Data(B), Time(ms), Throughput(Bps): macro, adjusted, real, effective: %d, %d, %d, %d , %d, %d", segmentInfo.target, downloadSize.get(), duration, bandwidth, throughput, totalDataRead, totalElapsed);
				// The estimator's result, made positive, is the rate the ladder is matched
				// against.
				int avgThroughput = Math.abs((int)throughput);

				// Walks from the highest bitrate down and keeps each level whose padded byte rate
				// is not below the throughput, stopping at the first level that is below it.
				// Example: ladder 500k/1M/2M bps, audio 128k, factor 1.05, throughput 150000 B/s:
				// 2M gives about 279300 and is kept; 1M gives about 148050 and stops the walk.
				ListIterator<Integer> listIterator = this.bitrates.listIterator(this.bitrates.size());
				int targetBandwidth = 0;
				while (listIterator.hasPrevious())
				{
					int currPrevald = (listIterator.previous() + this.audioQualityLevel.mBitRate);

					currPrevald = (int)((currPrevald / 8) * bandwidthReductionFactor);
					if (currPrevald < avgThroughput)
					{
						break;
					}
					targetBandwidth = currPrevald;
				}

				// When even the top level falls below the throughput the loop keeps nothing, and
				// the throughput itself is returned.
				if (targetBandwidth <= 0)
				{
					targetBandwidth = avgThroughput;
				}

				AgentLog.debug("SmoothStreamingSegmentator", "Segment DL rate: " + (bandwidth * 8 / 1000) + " Kbps, target bandwidth: " + (targetBandwidth * 8 / 1000) + " Kbps");
				return targetBandwidth;
			}
		}
		return 0;
	}

	/**
	 * Copies each text chunk's data into a pooled byte array, parses it as TTML and converts the
	 * paragraphs into subtitles offset by the chunk timestamp. Each timestamp is marked processed
	 * so fillSubtitleParts skips it later. The text chunks are released in every case, even when
	 * parsing throws.
	 */
	private List<Subtitle> parseSubtitles(SegmentInfo segmentInfo, List<Chunk> textChunkList)
	{
		List<Subtitle> subtitles = Collections.emptyList();
		try
		{
			if (!textChunkList.isEmpty())
			{
				long after = System.currentTimeMillis();
				subtitles = new ArrayList<Subtitle>();
				for (Chunk textChunk : textChunkList)
				{
					int size = textChunk.getDataChunk()._dataSize;
					ByteBuffer data = textChunk.getDataChunk()._data;

					// The pool may hand back a larger array, so only size bytes are copied and
					// parsed.
					byte[] buffer = BufferPool.getByteArrayPool().acquire(size);

					try
					{
						if (size > buffer.length)
						{
							throw new IllegalArgumentException("Buffer is too small: " + buffer.length + " < " + size);
						}
						((Buffer)data).rewind();
						data.get(buffer, 0, size);

						List<TTMLParagraph> paragraphs = TTMLParser.parse(Arrays.copyOf(buffer, size));
						List<Subtitle> parsedSubs = TTMLSubtitleConverter.convert(segmentInfo.language, paragraphs, textChunk.timestamp / 10000L);
						// remember this timestamp as processed
						this.drmContent.getSubtitleManager().markProcessed(segmentInfo.language, textChunk.timestamp);
						subtitles.addAll(parsedSubs);
					}
					finally
					{
						BufferPool.getByteArrayPool().release(buffer);
					}
				}
				AgentLog.info("SmoothStreamingSegmentator", "Subtitles parsed in %d ms", System.currentTimeMillis() - after);
			}
		}
		finally
		{
			// release the text chunks
			for (Chunk textChunk : textChunkList)
			{
				textChunk.release();
			}
		}
		return subtitles;
	}

	/**
	 * Cancels, with interruption, every future that is not already cancelled.
	 */
	private static void cancelAll(List<Future<Chunkinator>> LIST)
	{
		for (Future<Chunkinator> chunkinator : LIST)
		{
			if (!chunkinator.isCancelled())
			{
				chunkinator.cancel(true);
			}
		}
	}

	private static void freeChunks(List<Chunk> chunkList)
	{
		// Cleanup if error detected
		for (Chunk chunk : chunkList)
		{
			chunk.release();
		}

	}

	private MuxSegmentRequest muxRequest;

	/**
	 * Puts the chunks' DataChunks and the private data into the shared request and calls the
	 * native muxer under muxLock, so only one mux runs at a time across threads. On a non-zero
	 * result it frees the video chunks and reports SEGMENT_MUX_ERROR unless a download error was
	 * passed in. It then throws while the prefetch thread is active, and otherwise returns null.
	 */
	private TSSegmentInfo muxChunks(SegmentInfo segInfo, List<Chunk> videoChunkList, List<Chunk> audioChunkList, int bandwidth, DRMError error)
	{
		byte[] videoPrivateData = segInfo.videoPrivateData;
		byte[] audioPrivateData = segInfo.audioPrivateData;

		if (AgentLog.isDebugEnabled())
		{
			(new Object[1])[0] = segInfo.audioOnly ? "yes" : "no";
			if (!segInfo.audioOnly)
			{
				(new Object[1])[0] = segInfo.videoStartTimeStamp;
				(new Object[1])[0] = videoPrivateData.length;
				(new Object[1])[0] = videoChunkList.size();
				(new Object[1])[0] = videoChunkList;
			}
			(new Object[1])[0] = segInfo.audioStartTimeStamp;
			(new Object[1])[0] = audioPrivateData.length;
			(new Object[1])[0] = audioChunkList.size();
			(new Object[1])[0] = audioChunkList;
			(new Object[1])[0] = segInfo.index;
		}

		// Invoking native method to mux the segment
		TSSegmentInfo segInfo1 = new TSSegmentInfo();
		try
		{
			// Held until the finally block; it covers the shared lists, the request and the native
			// call.
			this.muxLock.lock();

			// Cleared first because the lists still hold the previous mux's chunks.
			this.muxVideoChunks.clear();
			this.muxAudioChunks.clear();

			for(Chunk c : videoChunkList)
			{
				this.muxVideoChunks.add(c.getDataChunk());
			}
			for(Chunk c : audioChunkList)
			{
				this.muxAudioChunks.add(c.getDataChunk());
			}
			this.muxRequest.setMuxSegmentRequest(segInfo.audioOnly, segInfo.videoStartTimeStamp, segInfo.audioStartTimeStamp, segInfo.index,
					this.muxVideoChunks.toArray(new DataChunk[this.muxVideoChunks.size()]), videoPrivateData,
					this.muxAudioChunks.toArray(new DataChunk[this.muxAudioChunks.size()]), audioPrivateData);

			// Bandwidth and bitrate are set on the result before the native call fills in the
			// rest.
			segInfo1._throughPut = bandwidth;
			segInfo1._videoBitRate = segInfo.videoBitRate;
			long before = System.currentTimeMillis();
			int idx = muxSegment(this.muxRequest, segInfo1);
			long after = System.currentTimeMillis();
			if (idx == 0)
			{
				AgentLog.info("SmoothStreamingSegmentator", "[%s] Mux completed in %d millisecond(s) resulting in a %d byte(s) segment", Thread.currentThread().getName(), (after - before), segInfo1._segmentSize);
			}
			else
			{
				AgentLog.error("SmoothStreamingSegmentator", "Error while muxing, will free decrypted chunks");
				freeChunks(videoChunkList);
				if (error == null)
				{
					DRMAgentNativeBridge.nativeErrorCallback(DRMError.SEGMENT_MUX_ERROR, this.segmentUrl);
				}
				if (this.prefetchThread != null && this.prefetchThread.isActive())
				{
					throw new DRMAgentException("Error occurred during muxing", error == null ? DRMError.SEGMENT_MUX_ERROR : error);
				}
				else
				{
					segInfo1 = null;
				}
			}
		}
		finally
		{
			this.muxLock.unlock();
		}
		return segInfo1;
	}

	/**
	 * Reads the interrupt flag without clearing it and turns it into an InterruptedException, so
	 * long work stops between phases.
	 */
	private static void checkInterrupted() throws InterruptedException
	{
		if (Thread.currentThread().isInterrupted())
		{
			AgentLog.info("SmoothStreamingSegmentator", "Interrupted, will bail");
			throw new InterruptedException("Interrupted during execution");
		}
	}

	public final void logStatistics()
	{
		// Total waits is the sum of the four wait-outcome counters kept by waitForSegment.
		AgentLog.info("SmoothStreamingSegmentator", "Cache Hits/Misses/Bitrate Switches/Waits:      %d/%d/%d/%d", this.cacheHits, this.cacheMisses, this.bitrateSwitches, this.successfulWaits + this.uselessWaits + this.waitErrors + this.interruptedWaits);
		AgentLog.info("SmoothStreamingSegmentator", "Successful/Useless/Errors/Interrupted Waits:   %d/%d/%d/%d", this.successfulWaits, this.uselessWaits, this.waitErrors, this.interruptedWaits);
		AgentLog.info("SmoothStreamingSegmentator", "Own Downloads:                                 %d", this.ownDownloads);
	}
}
