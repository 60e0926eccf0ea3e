/*
 * Shows a dialog without a title bar that lists all radio stations through a
 * StationListController. When a station or the downloads entry is picked, it passes that message
 * on and closes. The message handler is created in an instance initializer, so its task queue
 * exists when onCreate builds the controller. The controller is bound to the picker view in
 * onCreateView and told about view teardown in onDestroyView.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationNameMessage2;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.alarm.StationPickerView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.DialogSizer;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationListController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;

public final class AllStationsDialogFragment extends BaseDialogFragment {

    ComponentController messageHandler;
    StationListController controller;

    public static AllStationsDialogFragment newInstance() {
        return new AllStationsDialogFragment();
    }

    {
        // Runs during construction, before any lifecycle callback, so createController can read
        // the task queue in onCreate.
        messageHandler = new ComponentController(this, this);
    }

    @MessageSubscriber.Subscribe
    private void onMsg(final StationNameMessage2 message) {
        // The selection is passed on first and the dialog closes afterwards, so every station pick
        // ends the dialog.
        handleUnhandled(message);
        dismiss();
    }

    @MessageSubscriber.Subscribe
    private void onMsg(final DownloadsSelectedMsg message) {
        // Picking downloads is handled the same way as a station: it is passed on, then the dialog
        // is dismissed.
        handleUnhandled(message);
        dismiss();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindCloseButton(view);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new StationListController(createController(), this);
        // The style is set in onCreate, before the dialog is built: no title bar and the platform
        // Holo dialog theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);
        // Width and height are pixel sizes from dimension resources, and both are handed to
        // DialogSizer together.
        int width = getResources().getDimensionPixelSize(R.dimen.local_station_chooser_dialogue_width);
        int height = getResources().getDimensionPixelSize(R.dimen.local_station_chooser_dialogue_height);
        DialogSizer.setSizeOnStart(this, width, height);


    }

    private void bindCloseButton(final View view) {
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The close button only dismisses; no selection message is sent.
                dismiss();
            }
        });
    }

    private MutableDependencies createController() {
        return ComponentProvider.createDependencies(getActivity(), messageHandler.getTaskQueue());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_radio_stations, container, false);
        StationPickerView picker = (StationPickerView) view.findViewById(R.id.all_radio_stations);
        // Binding happens on every view creation, matched by onViewDestroyed when the view is torn
        // down.
        controller.bindView(picker);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        controller.onViewDestroyed();
    }
}
