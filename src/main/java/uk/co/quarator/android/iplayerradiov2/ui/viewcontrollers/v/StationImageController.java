/*
 * Shows a station's circular colour image in a schedule row view and selects the station's short
 * title there. When a view is bound with an id set, or the id changes while a view is bound,
 * loadImage refreshes the row. It first tries a synchronous image fetch on the UI thread and, if
 * that throws BaseDataException, falls back to an asynchronous task on the shared TaskQueue. The
 * stationId field is shared with that task, which checks it so an image is not shown for a station
 * the row no longer holds.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.v;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationImageType;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.e.schedule.ScheduleController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;

public final class StationImageController extends BaseViewController {

    private static final String	TAG	= "b";

    private StationsServices stationsServices;

    private String stationId;

    private TaskQueue	stationImageSource;

    private String shortTitle;

    public StationImageController(StationsServices stationsServices, final TaskQueue stationImageSource) {
        super();
        this.stationsServices = stationsServices;
        this.stationImageSource = stationImageSource;
    }

    /**
     * Loads at once only when a view is already bound; otherwise bindView does the load, so
     * calling this before bindView loads once, not twice.
     */
    public void setStationId(String stationId) {
        this.stationId = stationId;
        if (hasView()) {
            loadImage();
        }
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    /**
     * Hands the view to the base class first, because loadImage and loadStationImage both work
     * through hasView and getView.
     */
    public void bindView(ScheduleController itemView) {
        super.onViewInflated(itemView);

        if (stationId != null) {
            loadImage();
        }

        ((ScheduleController) getView()).selectStation(shortTitle);
    }

    private void loadImage() {
        // Captured in a local so both the synchronous and the task path use the id as it was at
        // this call, even if setStationId later changes the field.
        final String stationId = this.stationId;

        if (hasView()) {
            ((ScheduleController) getView()).refresh();
        }

        try {
            loadStationImage(stationId);
        } catch (BaseDataException e) {
            loadImageWithTask(stationId);
        }
    }

    /**
     * Does nothing without a view; a BaseDataException thrown by the UI-thread fetch sends
     * loadImage to the task path instead.
     */
    private void loadStationImage(final String stationId) throws BaseDataException {
        if (hasView()) {
            BitmapHolder bitmapHolder = stationsServices.getStationImageOnUiThread(StationImageType.CIRCULAR_COLOUR,
                    new StationId(stationId));
            ((ScheduleController) getView()).setImageSource(bitmapHolder);
        }
    }

    private void loadImageWithTask(final String stationId) {
        ServiceTask<BitmapHolder> task = stationsServices.createStationImageTask(StationImageType.CIRCULAR_COLOUR,
                new StationId(stationId), stationImageSource);
        // The condition holds only while a view is bound and the field still equals the id
        // captured for this task; after setStationId("x") then setStationId("y"), the first task's
        // check compares "y" with "x" and is false.
        task.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return hasView() && StationImageController.this.stationId.equals(stationId);
            }
        }).onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception e) {
            }
        }).whenFinished(new ServiceTask.WhenFinished() {

            @SuppressWarnings("unchecked")
            @Override
            public void whenFinished(final Object objects) {
                showImage((BitmapHolder) objects);
            }

            public void showImage(BitmapHolder bitmapHolder) {
                ((ScheduleController) getView()).setImageSource(bitmapHolder);
            }
        });
        task.start();
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
    }

    @Override
    public void onViewInflated(Object view) {
        bindView((ScheduleController) view);
    }

}
