/*
 * Shows a no-title dialog that lets the user act on one programme through a
 * ProgrammeViewController. newInstance packs the programme id and the favourited and followed
 * flags into the fragment arguments, and onCreateView reads them back to build the controller and
 * attach it to the inflated view. Controller state survives recreation out of band:
 * onSaveInstanceState stores the state object in componentBinder and writes only its cache key
 * into the bundle, and onCreateView looks the state up again with that key. The controller is told
 * when its view is destroyed, and a page view is reported each time the view is created.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.myradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeActionsView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.DialogSizer;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programmedetails.ProgrammeViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.MutableDependencies;

public class AddToMyRadioDialog extends BaseDialogFragment {

    private ProgrammeViewController controller;
    /**
     * Holds controller state objects across recreation; the saved bundle carries only the CacheKey
     * this store hands out for each object.
     */
    private final ConfigChangeStore componentBinder = new ConfigChangeStore(this);
    private final ComponentController componentController = new ComponentController(this, this);

    /**
     * The three argument keys written here must match the ones onCreateView reads back. The
     * programme id is stored by its string value, so programmeId must not be null.
     */
    public static AddToMyRadioDialog newInstance(ProgrammeId programmeId, boolean isFavourited, boolean isFollowed) {
        AddToMyRadioDialog dialog = new AddToMyRadioDialog();
        Bundle bundle = new Bundle();
        bundle.putString("programme_id", programmeId.stringValue());
        bundle.putBoolean("is_favourited", isFavourited);
        bundle.putBoolean("is_followed", isFollowed);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Builds the controller's dependencies from the host activity and componentController's task
     * queue, so it only works while the fragment is attached to an activity.
     */
    private MutableDependencies createStateCache() {
        return ComponentProvider.createDependencies(getActivity(), componentController.getTaskQueue());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog);

        DialogSizer.setClampedSizeOnStart(this, getResources().getDimensionPixelSize(R.dimen.popover_dialog_width), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.add_to_my_radio_fragment, container, false);

        final String programmeId = getArguments().getString("programme_id");
        final boolean isFavourited = getArguments().getBoolean("is_favourited");
        final boolean isFollowed = getArguments().getBoolean("is_followed");
        controller = new ProgrammeViewController(createStateCache(), this, programmeId, isFavourited, isFollowed);
        // The layout's root view is cast to ProgrammeActionsView, so add_to_my_radio_fragment must
        // have such a view at its root or this throws ClassCastException.
        controller.attachView((ProgrammeActionsView) view);

        // Restoring comes after attachView, so saved state is applied to a controller that already
        // has its view. With no saved bundle, no key or no cached value, the controller keeps the
        // state built from the arguments.
        Object restoredState = restoreState(savedInstanceState);
        if (restoredState != null) {
            controller.restoreState(restoredState);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // controller is only set in onCreateView, so a save that happens before any view exists
        // writes no key.
        if (controller != null) {
            Object controllerState = controller.getState();
            ControllerStateCacheImpl.CacheKey cacheKey = componentBinder.cacheKeyOf(controllerState);
            outState.putParcelable("add_to_my_radio_controller_saved_state", cacheKey);
        }
    }

    private Object restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            ControllerStateCacheImpl.CacheKey cacheKey = (ControllerStateCacheImpl.CacheKey) savedInstanceState.get("add_to_my_radio_controller_saved_state");
            if (cacheKey != null) {
                return componentBinder.lookupValue(cacheKey);
            }
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onCreateView having already set controller.
        controller.onViewDestroyed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatsReporter.getInstance(getContext()).trackPage(getResources().getString(R.string.programme_my_radio_page));
    }

}
