/*
 * Binds a PrivacyView to a Gate and a MessageHandler. The switch starts from the gate's isOpen
 * state. Each toggle updates the view and sends a ToggleMessage with the new value, and the action
 * button sends a ClearHistoryMessage. Changes are only reported as messages; nothing here writes
 * back to the gate.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search2;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClearHistoryMessage;
import uk.co.quarator.android.iplayerradiov2.ui.e.settings.privacy.PrivacyView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Gate;

public final class StationSwitchController extends BaseViewController
{
    private final MessageHandler messenger;
    private final Gate settings;

    /**
     * The cast means any view other than a PrivacyView fails with a ClassCastException.
     */
    @Override public void onViewInflated(Object view)
    {
        bindView((PrivacyView) view);
    }

    public StationSwitchController(MessageHandler messenger,
                                  Gate settings)
    {
        this.messenger = messenger;
        this.settings = settings;
    }

    public void bindView(final PrivacyView view)
    {
        super.onViewInflated(view);
        view.setPrivacyEnabled(settings.isOpen());
        view.setOnToggleListener(new PrivacyView.PrivacyToggleListener()
        {
            @Override public void onToggled(final boolean enabled)
            {
                // The view's state is set here before reporting, so the switch reflects the tap
                // whatever the receiver does with the message.
                view.setPrivacyEnabled(enabled);
                send(new ToggleMessage(enabled));
            }
        });
        view.setOnActionClickListener(new PrivacyView.PrivacyActionListener()
        {
            @Override public void onActionClicked()
            {
                send(new ClearHistoryMessage());
            }
        });
    }

    private void send(final BaseMessage message)
    {
        messenger.handle(message);
    }

    /**
     * Carries the switch's new state to whoever handles the message.
     */
    public static class ToggleMessage extends BaseMessage
    {
        private boolean enabled;

        public ToggleMessage(final boolean enabled)
        {
            this.enabled = enabled;
        }

        public boolean getEnabled()
        {
            return enabled;
        }
    }
}
