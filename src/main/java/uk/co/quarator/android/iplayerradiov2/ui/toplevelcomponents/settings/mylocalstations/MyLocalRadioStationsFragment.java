/*
 * Shows a dialog where the user marks stations as local, and keeps the stored station selection in
 * step with those choices. onCreate builds the view controller from dependencies that share this
 * fragment's task queue and resolves the settings store, and onCreateView then binds the inflated
 * list view to that controller. Toggle messages from the controller update the local station list,
 * record an analytics action, and save a new station selection. Closing the dialog, through its
 * close button or any other dismissal, posts a DialogDismissedMsg.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.mylocalstations;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DialogDismissedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.e.settings.localstations.LocalStationsView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.DialogSizer;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.settings.localstations.LocalStationsViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;

public final class MyLocalRadioStationsFragment extends BaseDialogFragment
{
    /**
     * Built with the fragment at field initialisation; its task queue is handed to the
     * controller's dependencies in createController.
     */
    private final ComponentController lifecycleHelper = new ComponentController(this, this);
    private LocalStationsViewController stationsController;
    /**
     * Settings store that holds the local station list and the saved station selection; resolved
     * in onCreate and used by every toggle message.
     */
    private AppSettings localStations;

    private LocalStationsTracker tracker;

    public static MyLocalRadioStationsFragment newInstance()
    {
        return new MyLocalRadioStationsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Dependencies must exist before the controller is constructed, and both need the
        // activity, which is available by onCreate.
        final MutableDependencies controllerDependencies = createController();
        localStations = SettingsLookup.resolveSettings(getActivity());
        stationsController = new LocalStationsViewController(controllerDependencies, this);

        // No title bar, using the platform Holo dialog theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);

        // Width and height come from the popover dimension resources and are applied when the
        // dialog starts.
        DialogSizer.setSizeOnStart(this, getActivity().getResources().getDimensionPixelSize(R.dimen.popover_dialog_width), getActivity().getResources().getDimensionPixelSize(R.dimen.popover_dialog_height));
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // onAttach runs before onCreate and onResume, so the tracker exists by the time onResume
        // reports the page view.
        tracker = new LocalStationsTracker(getActivity());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Fires on every resume, so a page view is reported again each time the dialog returns to
        // the foreground.
        tracker.trackPage();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Any dismissal, including back press or an outside touch, posts the close message.
        postCloseMessage();
    }

    private void postCloseMessage()
    {
        handle(new DialogDismissedMsg());
    }

    private MutableDependencies createController()
    {
        return ComponentProvider.createDependencies(getActivity(), lifecycleHelper.getTaskQueue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.my_local_radio_stations, container, false);
        LocalStationsView stationsView = (LocalStationsView) view.findViewById(R.id.my_local_radio_stations);
        // Requires the controller created in onCreate; the view with id my_local_radio_stations
        // inside the layout is the one the controller drives.
        stationsController.bindView(stationsView);

        // The view's close button posts the close message and then dismisses the dialog.
        stationsController.setCloseListener(new LocalStationsView.LocalStationCloseListener() {
            @Override
            public void onClose() {
                postCloseMessage();
                dismiss();
            }
        });
        return view;
    }

    // Keeps the My Radio selection in step with the list of local stations
    @MessageSubscriber.Subscribe
    private void onMsg(LocalStationsViewController.StationToggleMessage message)
    {
        StationSelection newSelection;
        if (message.isLocal()) {
            // Adding a station also makes it the selected station.
            StationId id = new StationId(message.getStationId());
            localStations.addLocalStation(id);
            tracker.trackAddStation();
            newSelection = StationSelection.forStation(new StationId(message.getStationId()));

        } else {
            // Removal takes the raw id from the message, whereas adding wraps it in a StationId
            // first.
            localStations.removeLocalStation(message.getStationId());
            tracker.trackRemoveStation();
            // After a removal the selection falls back to the first remaining local station; for
            // example, removing a from [a, b] selects b, and removing the last one leaves the
            // selection unspecified.
            if(localStations.getMyLocalStations().size() == 0) {
                newSelection = StationSelection.forUnspecifiedStation();
            } else {
                newSelection = StationSelection.forStation(new StationId(localStations.getMyLocalStations().get(0)));
            }
        }
        // Both branches end by saving the selection they chose.
        localStations.saveStationSelection(newSelection);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Lets the controller drop its view once the fragment's view has gone.
        stationsController.onViewDestroyed();
    }

}
