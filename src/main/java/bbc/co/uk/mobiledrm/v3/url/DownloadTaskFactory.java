/*
 * Creates a DownloadTask for each id and URI. All tasks from one factory share one
 * DownloadManager, one type number and one AnalyticsTracker, and each task gets its own new
 * DrmReporter. The request factory decides which DrmRequest a task carries.
 */
package bbc.co.uk.mobiledrm.v3.url;

import bbc.co.uk.mobiledrm.v3.download.DownloadManager;
import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.logging.AnalyticsTracker;

import java.net.URI;

import uk.co.quarator.download.Task;
import uk.co.quarator.download.TaskFactory;

public final class DownloadTaskFactory implements TaskFactory {

    private final int taskId;
    private final DownloadManager manager;
    private final DownloadRequestFactory requestFactory;
    private final AnalyticsTracker reporter;

    public DownloadTaskFactory(int taskId, DownloadManager manager, AnalyticsTracker reporter) {
        // The default request factory builds the DrmRequest from the id alone and ignores both the
        // URI and the type number.
        this(taskId, manager, new DownloadRequestFactory() {
            @Override
            public DrmRequest createRequest(String id, URI uri, int taskId) {
                return new DrmRequest(id);
            }
        }, reporter);
    }

    DownloadTaskFactory(int taskId, DownloadManager manager, DownloadRequestFactory requestFactory, AnalyticsTracker reporter) {
        this.taskId = taskId;
        this.manager = manager;
        this.requestFactory = requestFactory;
        this.reporter = reporter;
    }

    @Override
    public Task create(String id, URI uri) {
        DrmRequest request = requestFactory.createRequest(id, uri, taskId);
        // A null tracker is accepted here, in which case DrmReporter reports to a no-op.
        return new DownloadTask(taskId, manager, request, new DrmReporter(reporter), uri);
    }

    @Override
    public int getType() {
        return taskId;
    }

}
