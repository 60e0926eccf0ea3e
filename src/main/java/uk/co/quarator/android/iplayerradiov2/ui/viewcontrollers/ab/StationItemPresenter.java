/*
 * Drives one cell of the home station carousel: it loads the station's now-and-next data, shows a
 * half-size programme image for the current broadcast and, while the cell is the current or an
 * adjacent page, swaps in the full-size image. Loading starts once both a station id and a view
 * are present, whichever of setStationId and bindView arrives second. The now-next and image
 * fetches are tied to hasView(). onPageChanged switches refreshing on or off: refreshing posts a
 * delayed runnable that fetches the full image, and pausing puts the stored half-size image back.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab;

import android.graphics.Bitmap;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.NowNext;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.tasks.RetryableTask;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.HomeProgrammeCellView;
import uk.co.quarator.android.iplayerradiov2.util.BitmapDecoder;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.iplayerradiov2.util.Scheduler;

public final class StationItemPresenter extends BaseViewController {
    private final ModelServices modelServices;
    private final TaskQueue taskQueue;

    private final Scheduler handler;

    /**
     * Passed to the now-next task so that its result is tied to the view still existing.
     */
    private final ValidityCheck validityChecker = new ValidityCheck() {
        @Override
        public boolean isValid() {
            return hasView();
        }
    };

    /**
     * Posted with a 500 ms delay by resumeRefresh and onNowNextLoaded; when it runs, it loads the
     * full image only if refreshing is still on.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshNowNext();
        }
    };

    private HomeProgrammeCellView.ProgrammeSelectedListener selectedListener;
    private StationId stationId;
    /**
     * Last half-size image; kept so pauseRefresh can restore it, and cleared when the view is
     * destroyed.
     */
    private BitmapHolder programmeImage;
    private Broadcast nowBroadcast;
    private boolean isRefreshing = false;
    /**
     * True once the full-size image has been shown; it stops a late half-size image from replacing
     * it. pauseRefresh resets it when restoring the half-size image.
     */
    private boolean imageFetched = false;

    public StationItemPresenter(Dependencies dependencies) {
        super(dependencies);
        this.modelServices = dependencies.getModelServices();
        this.taskQueue = dependencies.getConfigProvider();
        this.handler = dependencies.getLegacyService();
    }

    @Override
    public void onViewInflated(Object view) {
        bindView((HomeProgrammeCellView) view);
    }

    /**
     * Each bind starts a fresh now-next load when a station id is known, so a reused view is
     * filled for this presenter's station. super.onViewInflated runs first so that hasView() and
     * getView() see the new view.
     */
    public void bindView(HomeProgrammeCellView view) {
        super.onViewInflated(view);
        if (stationId != null) {
            loadNowNext();
        }
        ((HomeProgrammeCellView) getView()).setOnSelectedListener(selectedListener);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        programmeImage = null;
        handler.cancel(refreshRunnable);
    }

    public void setStationId(StationId stationId) {
        this.stationId = stationId;
        if (hasView()) {
            loadNowNext();
        }
    }

    /**
     * Enqueued at the front of the task queue, ahead of work already waiting.
     */
    private void loadNowNext() {
        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NowNext> nowNextTask = modelServices.getBroadcastsServices().createNowNextTask(stationId);
        nowNextTask.setOnModelLoadedListener(new ModelLoadedListener<NowNext>() {
            @Override
            public void onModelLoaded(NowNext nowNext) {
                onNowNextLoaded(nowNext);
            }
        });
        nowNextTask.setValidityChecker(validityChecker);
        nowNextTask.enqueueAtFront(taskQueue);
    }

    private void onNowNextLoaded(NowNext nowNext) {
        // Without a current broadcast, nowBroadcast keeps its previous value and no image is
        // loaded.
        if (nowNext.hasNow()) {
            nowBroadcast = nowNext.getNowUnchecked();
            loadProgrammeImage(nowBroadcast);
        }
        // While refreshing, the full-image refresh is rescheduled 500 ms after the new data
        // arrives; cancelling first keeps at most one run pending.
        if (isRefreshing) {
            handler.cancel(refreshRunnable);
            handler.post(refreshRunnable, 500L);
        }
    }

    private void loadProgrammeImage(Broadcast now) {
        ProgrammeId programmeId = new ProgrammeId(now.getEpisodePid());
        ServiceTask<BitmapHolder> imageTask = modelServices.getProgrammeServices().createProgrammeImageTask(programmeId, taskQueue);
        imageTask.whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
            @Override
            public void whenFinished(BitmapHolder image) {
                showScaledImage(image);
            }
        });
        imageTask.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return hasView();
            }
        });
        imageTask.start();
    }

    private void showScaledImage(BitmapHolder image) {
        // A scale of 0.5 halves each side, so a 640 x 360 image becomes 320 x 180.
        ScaledImageTask scaledImageTask = new ScaledImageTask(image, 0.5f, new ScaledImageTask.ImageCallback() {
            @Override
            public void onScaled(BitmapHolder image) {
                programmeImage = image;
                // The image is not shown while the full-size image is up, but the scaled copy is
                // still stored for pauseRefresh.
                if (!imageFetched && hasView()) {
                    ((HomeProgrammeCellView) getView()).setProgrammeImage(image);
                }
            }
        });
        // This task is not tied to hasView(), so the callback checks the view itself.
        taskQueue.addFirst(scaledImageTask);
    }

    /**
     * Needs nowBroadcast to be set, which refreshNowNext checks before calling. It fetches the
     * same programme image unscaled, and its doWhile condition covers both hasView() and
     * isRefreshing.
     */
    private void loadFullImage() {
        ProgrammeId programmeId = new ProgrammeId(nowBroadcast.getEpisodePid());
        ServiceTask<BitmapHolder> imageTask = modelServices.getProgrammeServices().createProgrammeImageTask(programmeId, taskQueue);
        imageTask.whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
            @Override
            public void whenFinished(BitmapHolder image) {
                handleFullImage(image);
            }

            private void handleFullImage(BitmapHolder image) {
                imageFetched = true;
                ((HomeProgrammeCellView) getView()).setProgrammeImage(image);
            }

        });
        imageTask.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return hasView() && isRefreshing;
            }
        });
        imageTask.start();
    }


    public void setSelectedListener(HomeProgrammeCellView.ProgrammeSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * offset is the cell's distance from the current carousel page. A distance of 0 or 1 resumes
     * refreshing; 2 or more pauses it.
     */
    public void onPageChanged(int offset) {
        if (offset <= 1) {
            resumeRefresh();
        } else {
            pauseRefresh();
        }
    }

    /**
     * Stops the delayed refresh and puts the stored half-size image back in place of the full-size
     * one. Resetting imageFetched lets later half-size images show again.
     */
    private void pauseRefresh() {
        if (isRefreshing) {
            isRefreshing = false;
            handler.cancel(refreshRunnable);
            if (hasView() && programmeImage != null) {
                imageFetched = false;
                ((HomeProgrammeCellView) getView()).setProgrammeImage(programmeImage);
            }
        }
    }

    /**
     * Schedules the refresh only once a broadcast is known. Otherwise onNowNextLoaded schedules it
     * when the data arrives, because isRefreshing is already true by then.
     */
    private void resumeRefresh() {
        if (!isRefreshing) {
            isRefreshing = true;
            if (nowBroadcast != null) {
                handler.cancel(refreshRunnable);
                handler.post(refreshRunnable, 500L);
            }
        }
    }

    private void refreshNowNext() {
        if (isRefreshing && nowBroadcast != null) {
            loadFullImage();
        }
    }


    /**
     * Downscales a bitmap in the background and hands the result back through the callback in
     * onPostExecute; shouldRetry returns false, so it is not retried.
     */
    private static class ScaledImageTask implements RetryableTask {
        private static final String TAG = "uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.f$a";

        private Bitmap scaledBitmap;
        private BitmapHolder sourceImage;
        private float scale;
        private ImageCallback callback;

        public interface ImageCallback {
            void onScaled(BitmapHolder scaledBitmap);
        }

        public ScaledImageTask(BitmapHolder image, float scale, ImageCallback callback) {
            sourceImage = image;
            this.scale = scale;
            this.callback = callback;
        }

        @Override
        public void doInBackground() {
            // The decode token is released in finally, so it is returned even when scaling runs
            // out of memory.
            BitmapDecoder.DecodeToken token = BitmapDecoder.acquireDecodeToken();
            try {
                Bitmap src = sourceImage.getBitmap();
                // The int casts truncate, so a 641-pixel width at scale 0.5 gives 320.
                scaledBitmap = Bitmap.createScaledBitmap(src, (int) (src.getWidth() * scale), (int) (src.getHeight() * scale), true);
            } catch (OutOfMemoryError e) {
                Logger.warn(TAG, "OOM while downscaling bitmap");
            } finally {
                BitmapDecoder.releaseDecodeToken(token);
            }
        }

        @Override
        public void onPostExecute() {
            if (callback != null && scaledBitmap != null) {
                callback.onScaled(new BitmapHolder(scaledBitmap));
            }
        }

        @Override
        public boolean shouldRetry() {
            return false;
        }

        @Override
        public int getRetryDelay() {
            return 0;
        }
    }

}
