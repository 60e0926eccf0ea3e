/*
 * Wraps one PacAction value as a bus message, naming which panel gesture happened: opening or
 * closing the panel in one of several ways, or using the volume slider.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;

public class PacActionMessage extends BaseMessage
{
    private PacAction action;

    public enum PacAction { OPEN_PAC_CHEVRON, OPEN_PAC_CLICKED, CLOSE_PAC_CHEVRON, CLOSE_PAC_DRAG, CLOSE_PAC_TOP_BAR_CLICKED, VOLUME_SLIDER }

    public PacAction getAction()
    {
        return action;
    }

    public PacActionMessage(final PacAction action)
    {
        this.action = action;
    }
}
