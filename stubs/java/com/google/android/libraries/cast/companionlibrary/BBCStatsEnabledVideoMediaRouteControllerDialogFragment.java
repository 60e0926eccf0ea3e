/*
 * Stores the volume flag as an argument; the dialog stays the plain support one.
 */
package com.google.android.libraries.cast.companionlibrary;

import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialogFragment;

/**
 * Stand-in for the cast companion library's route controller dialog, with or without volume
 * controls.
 */
public class BBCStatsEnabledVideoMediaRouteControllerDialogFragment extends MediaRouteControllerDialogFragment {
    private static final String ARG_VOLUME_CONTROL = "volume_control";

    public static BBCStatsEnabledVideoMediaRouteControllerDialogFragment newInstance(boolean showVolumeControl) {
        BBCStatsEnabledVideoMediaRouteControllerDialogFragment fragment = new BBCStatsEnabledVideoMediaRouteControllerDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_VOLUME_CONTROL, showVolumeControl);
        fragment.setArguments(arguments);
        return fragment;
    }
}
