package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;

/**
 * Empty base class; its behaviour comes only from AlarmSoundController.NullPlayerSourceListener.
 */
public abstract class TopLevelBaseFragment extends AlarmSoundController.NullPlayerSourceListener {

}
