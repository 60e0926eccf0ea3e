package com.google.android.libraries.cast.companionlibrary;

import android.support.v7.app.MediaRouteDialogFactory;

/**
 * A {@link android.support.v7.app.MediaRouteDialogFactory} that uses a custom dialog for the
 * Cast Controller, optionally with volume controls.
 *
 */
public class BBCStatsEnabledVideoMediaRouteDialogFactory
        extends MediaRouteDialogFactory {

    /**
     * Fixed at construction; every dialog from this factory gets the same setting.
     */
    private boolean showControlDialogVolumeControl;

    public BBCStatsEnabledVideoMediaRouteDialogFactory(boolean showControlDialogVolumeControl) {
        this.showControlDialogVolumeControl = showControlDialogVolumeControl;
    }

    /**
     * Passes the volume-control choice given at construction to every controller dialog this
     * factory creates.
     */
    @Override
    public BBCStatsEnabledVideoMediaRouteControllerDialogFragment
    onCreateControllerDialogFragment() {
        return BBCStatsEnabledVideoMediaRouteControllerDialogFragment.newInstance(showControlDialogVolumeControl);
    }
}
