/*
 * Hosts the stations page and builds a new StationsViewController each time a station list arrives
 * through showStations. The message handler, availability and last requested selection are kept
 * here and handed to each new inner controller. The inner controller is bound to the page view
 * whenever both exist.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.HomeStationsView;

/**
 * View/Presenter class responsible for hosting the {@link HomeStationsView}
 */
public final class StationsPageController extends BaseViewController {
    private static final String TAG = "uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.h";

    private final Dependencies viewContext;
    private Availability availability;
    private StationsViewController presenter;
    /**
     * Starts as MessageHandler.EMPTY_HANDLER. It reaches the inner controller only when
     * showStations creates one, so setMessageType has to be called before showStations to take
     * effect.
     */
    private MessageHandler messageType = MessageHandler.EMPTY_HANDLER;
    /**
     * Kept so that a selection made before any inner controller exists, or before one is replaced,
     * is applied to the next one.
     */
    private StationSelection selection;

    public StationsPageController(Dependencies dependencies, Availability availability) {
        super(dependencies);
        this.viewContext = dependencies;
        this.availability = availability;
    }

    public void setMessageType(MessageHandler messageType) {
        this.messageType = messageType;
    }

    @Override
    public void onViewInflated(Object view) {
        bindView((HomeStationsView) view);
    }

    public void bindView(HomeStationsView view) {
        super.onViewInflated(view);
        if (hasPresenter()) {
            presenter.bindView(view);
        }
    }

    private boolean hasPresenter() {
        return presenter != null;
    }

    public void showStations(List<StationSelection> stationList, StationsList stations) {
        // Releases the previous inner controller first, so it lets go of the view before the new
        // one binds.
        destroyPresenter();

        presenter = new StationsViewController(stationList, stations, viewContext, messageType, availability);
        if (selection != null) {
            presenter.setSelectedStation(selection);
        }

        if (hasView()) {
            presenter.bindView((HomeStationsView) getView());
        }
    }

    private void destroyPresenter() {
        if (presenter != null) {
            // onViewDestroyed is sent only when a view is attached; without one, the old
            // controller is simply dropped.
            if (hasView()) {
                presenter.onViewDestroyed();
            }
            presenter = null;
        }
    }

    public void setSelection(StationSelection event) {
        this.selection = event;
        if (hasPresenter()) {
            presenter.setSelectedStation(selection);
        }
    }

    /**
     * Returns the inner controller's current selection, which can differ from the stored one after
     * the user moves. Returns null before showStations has run.
     */
    public StationSelection getSelection() {
        if (hasPresenter()) {
            return presenter.getSelectedStation();
        }
        return null;
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        if (hasPresenter()) {
            presenter.onViewDestroyed();
        }
    }
}
