/*
 * Produces inert Task handles of a fixed type that never download: they report not ready, ignore
 * listeners, start, pause and cancel, and have length 0. Each handle keeps the URI it was created
 * with and the factory's type.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.events;

import java.net.URI;
import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadProgress;
import uk.co.quarator.android.iplayerradiov2.util.DateUtils;
import uk.co.quarator.download.Task;
import uk.co.quarator.download.TaskFactory;

class FixedDownloadFactory implements TaskFactory {
    private int type;

    public FixedDownloadFactory(final int type) {
        this.type = type;
    }

    @Override
    public Task create(final String key, final URI uri) {
        return new DownloadHandle() {

            @Override
            public void addListener(final Task.TaskListener value) {

            }

            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public void start() {

            }

            @Override
            public int getType() {
                return type;
            }

            @Override
            public URI getUri() {
                return uri;
            }

            @Override
            public long getLength() {
                return 0;
            }

            @Override
            public void cancel() {

            }

            @Override
            public void pause() {

            }

            @Override
            public Date getExpiryDate() {
                // Computed afresh on each call from the current date and 30 via DateUtils.addDays,
                // so the value moves forward as time passes.
                return new Date(DateUtils.addDays(new Date(), 30));
            }

            @Override
            public DownloadProgress getProgress() {
                // A new DownloadProgress on each call, so nothing recorded on one returned object
                // is seen through the next call.
                return new DownloadProgress();
            }

        };
    }

    @Override
    public int getType() {
        return type;
    }

}
