/*
 * Collects settings for an HssDownloader, always backing it with a new HssAgentWrapper, and builds
 * it with defaults of a 5000 ms timeout, no retries and no retryable error codes.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import bbc.co.uk.mobiledrm.v3.download.DrmDownloader;
import bbc.co.uk.mobiledrm.v3.licence.LicenseFetcher;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class HssDownloaderBuilder {
    private HssAgent hssManager;
    private CustomData tokenProvider;
    private LicenseFetcher licenceFetcher;
    private ScheduledExecutorService scheduler;
    private long timeoutMs = 5000;
    private int retryCount = 0;
    private int[] errorCodes = new int[]{};

    public HssDownloaderBuilder(LicenseFetcher licenceFetcher) {
        this.hssManager = new HssAgentWrapper();
        this.licenceFetcher = licenceFetcher;
    }

    public HssDownloaderBuilder tokenProvider(CustomData tokenProvider) {
        this.tokenProvider = tokenProvider;
        return this;
    }

    public DrmDownloader build() {
        if (scheduler == null) {
            // Created on the first build and kept, so later builds from the same builder share
            // this single-thread scheduler and the same agent.
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        return new HssDownloader(hssManager, licenceFetcher, tokenProvider, scheduler, timeoutMs, retryCount, errorCodes);
    }

    public HssDownloaderBuilder timeout(long timeoutMs){
        this.timeoutMs = timeoutMs;
        return this;
    }

    public HssDownloaderBuilder retries(int retryCount, int[] errorCodes){
        this.retryCount = retryCount;
        // Replaces any earlier error codes; the array is passed on as given.
        this.errorCodes = errorCodes;
        return this;
    }
}
