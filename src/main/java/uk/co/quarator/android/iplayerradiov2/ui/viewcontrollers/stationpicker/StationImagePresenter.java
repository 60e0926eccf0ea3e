/*
 * Fills one station picker item with its station's circular monochrome image and turns a tap on
 * the item into a station detail message. A station can be set before or after the view is bound,
 * and either order ends in updateView once both are present. The image is first requested
 * synchronously on the UI thread; if that throws, an asynchronous task fetches it instead. Items
 * can be reused for other stations, so the task's condition checks that the item still shows the
 * station it was started for before the image is used.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.stationpicker;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationImageType;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationDetailMessage;
import uk.co.quarator.android.iplayerradiov2.ui.e.stationpicker.StationPickerItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

/**
 * Mediates between a station picker item view and the underlying model
 */
public final class StationImagePresenter extends BaseViewController {

    /**
     * Tag used when logging failed image loads.
     */
    public static final String TAG = "a";
    private final StationsServices stationsServices;
    private final TaskQueue imageSource;
    private final MessageHandler messageBus;
    /**
     * Station currently shown; null until setStation is called. The click listener reads this
     * field at tap time, so it always sends whichever station is current.
     */
    private Station station;

    /*
     * Public API
     */

    public StationImagePresenter(Dependencies appContext, MessageHandler messageHandler) {
        super();
        this.stationsServices = appContext.getModelServices().getStationsServices();
        this.imageSource = appContext.getConfigProvider();
        this.messageBus = messageHandler;
    }

    @Override
    public void onViewInflated(Object view) {
        bindView((StationPickerItemView) view);
    }

    public void bindView(StationPickerItemView view) {
        super.onViewInflated(view);

        // A view bound before any station is set stays untouched until setStation supplies one.
        if (station != null) {
            updateView();
        }
    }

    public void setStation(Station station) {
        // The comparison is by reference: passing the same Station object again does no reload,
        // but an equal yet different object does.
        if (station != this.station) {
            this.station = station;

            if (hasView()) {
                updateView();
            }
        }
    }

    /*
     * Private Implementation
     */

    private void updateView() {
        ((StationPickerItemView) getView()).setOnStationClickedListener(new StationPickerItemView.StationPickerItemClickListener() {
            @Override public void onStationClicked() {
                messageBus.handle(new StationDetailMessage(station));
            }
        });

        ((StationPickerItemView) getView()).setImage(null);
        // This runs right after the old image is cleared, so a reused item shows no picture,
        // rather than its previous station's, until the new one arrives.
        loadStationImage();
    }

    private void loadStationImage() {
        try {
            // A BaseDataException from this synchronous fetch sends loading to the background task
            // instead.
            final BitmapHolder bitmapHolder = stationsServices.getStationImageOnUiThread(StationImageType.CIRCULAR_MONOCHROME, station.getId());
            showImage(bitmapHolder);
        } catch (BaseDataException exceptions) {
            loadImageTask();
        }
    }

    private void loadImageTask() {
        // The station id captured here is compared in the condition below against the station
        // shown at that later time.
        final StationId stationId = station.getId();
        stationsServices.createStationImageTask(StationImageType.CIRCULAR_MONOCHROME, station.getId(), imageSource)
            .onException(
                new ServiceTask.OnException() {
                    @Override public void onException(Exception exception) {
                        // A failed load is only logged, so the item keeps the empty image it was
                        // given in updateView.
                        Logger.warn(TAG, "Station image not loaded for station " + stationId, exception);
                    }
                }
            )
            .doWhile(
                new ServiceTask.Condition() {
                    @Override public boolean isTrue() {
                        // False once the item has been given a different station or the view has
                        // gone, so an image that arrives late is not shown on the wrong item.
                        return stationId.equals(station.getId()) && hasView();
                    }
                }
            )
            .whenFinished(
                new ServiceTask.WhenFinished() {
                    @Override public void whenFinished(Object image) {
                        onImageLoaded((BitmapHolder) image);
                    }

                    public void onImageLoaded(BitmapHolder image) {
                        showImage(image);
                    }
                }
            )
            .start();
    }

    private void showImage(BitmapHolder image) {
        // Guards both the synchronous and the asynchronous paths, since the view may be unbound by
        // the time an image is ready.
        if (hasView()) {
            ((StationPickerItemView) getView()).setImage(image);
        }
    }
}
