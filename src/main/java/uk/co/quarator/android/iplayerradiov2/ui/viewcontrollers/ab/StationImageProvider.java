/*
 * Supplies two images for each entry of a station list by index: the circular monochrome image as
 * the primary and the circular colour image as the secondary. Each load first asks the stations
 * service for an image it can return at once. When that throws, the load returns null and starts a
 * background task on the shared task queue, tied to the caller's validity check when one is given.
 * When that task finishes, the image update listener is notified so the view can ask again.
 * Entries that are not stations always get null.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationImageType;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeLoader;

/**
 * Loads the circular station images, monochrome and colour, for a list of stations.
 * Images not yet cached are fetched in the background and the listener is told when one arrives.
 */
public final class StationImageProvider implements ProgrammeLoader {

    /**
     * Receives one notification per completed background fetch; it is not handed the image itself,
     * so it has to request the index again.
     */
    private final ImageUpdateListener imageUpdateListener;

    /**
     * Indexed by the same positions passed to loadPrimary and loadSecondary; an index outside the
     * list makes List.get throw.
     */
    private final List<StationSelection> presenters;
    private final StationsServices stationsServices;
    private final TaskQueue taskQueue;

    public interface ImageUpdateListener {
        void onImageUpdated();
    }

    StationImageProvider(ImageUpdateListener imageUpdateListener, List<StationSelection> items, StationsServices stationsServices, TaskQueue taskQueue) {
        this.imageUpdateListener = imageUpdateListener;
        this.presenters = items;
        this.stationsServices = stationsServices;
        this.taskQueue = taskQueue;
    }

    /**
     * Returns the monochrome image when it is available at once, and null when it is not or when
     * the entry is not a station, for example the local radio page. A BaseDataException from the
     * immediate lookup counts as a miss and starts fetchMonochromeImage, so the same index is
     * worth asking for again after onImageUpdated.
     */
    @Override
    public BitmapHolder loadPrimary(int index, ValidityCheck checker) {
        BitmapHolder bitmapHolder = null;
        StationSelection selection = presenters.get(index);
        if (selection.isStation()) {
            try {
                bitmapHolder = stationsServices.getStationImageOnUiThread(StationImageType.CIRCULAR_MONOCHROME, selection.getStationId());
            } catch (BaseDataException e) {
                fetchMonochromeImage(selection.getStationId(), checker);
            }
        }
        return bitmapHolder;
    }

    private void fetchMonochromeImage(StationId stationId, final ValidityCheck checker) {
        ServiceTask<BitmapHolder> task = stationsServices.createStationImageTask(StationImageType.CIRCULAR_MONOCHROME, stationId, taskQueue);
        task.whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
            @Override
            public void whenFinished(BitmapHolder bitmapHolder) {
                handleImage(bitmapHolder);
            }

            private void handleImage(BitmapHolder bitmapHolder) {
                imageUpdateListener.onImageUpdated();
            }

        });
        // Without a checker, the task gets no doWhile condition. With one, it is tied to
        // checker.isValid(), such as whether the requesting view is still showing.
        if (checker != null) {
            task.doWhile(new ServiceTask.Condition() {
                @Override
                public boolean isTrue() {
                    return checker.isValid();
                }
            });
        }
        task.start();
    }

    /**
     * Follows the same flow as loadPrimary for the circular colour image. The two image types use
     * separate tasks, so a miss on both starts two fetches.
     */
    @Override
    public BitmapHolder loadSecondary(int index, final ValidityCheck checker) {
        BitmapHolder bitmapHolder = null;
        StationSelection selection = presenters.get(index);
        if (selection.isStation()) {
            try {
                bitmapHolder = stationsServices.getStationImageOnUiThread(StationImageType.CIRCULAR_COLOUR, selection.getStationId());
            } catch (BaseDataException e) {
                fetchColourImage(selection.getStationId(), checker);
            }
        }
        return bitmapHolder;
    }

    private void fetchColourImage(StationId stationId, final ValidityCheck checker) {
        ServiceTask<BitmapHolder> task = stationsServices.createStationImageTask(StationImageType.CIRCULAR_COLOUR, stationId, taskQueue);
        task.whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
            @Override
            public void whenFinished(BitmapHolder bitmapHolder) {
                handleImage(bitmapHolder);
            }

            private void handleImage(BitmapHolder bitmapHolder) {
                imageUpdateListener.onImageUpdated();
            }
        });
        if (checker != null) {
            task.doWhile(new ServiceTask.Condition() {
                @Override
                public boolean isTrue() {
                    return checker.isValid();
                }
            });
        }
        task.start();
    }

}
