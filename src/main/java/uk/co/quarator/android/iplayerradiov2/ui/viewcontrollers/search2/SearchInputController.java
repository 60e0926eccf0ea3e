/*
 * Tracks a search box's text and toggle state from a ControlsView and, on each change, recomputes
 * whether the input qualifies and passes that flag to setBusy. A dismiss sends a SearchMessage
 * with the latest text to the MessageHandler. bindView must run before any listener fires, since
 * updateEnabled reads the view through getView.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search2;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ControlsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;

public final class SearchInputController extends BaseViewController
{
    private final MessageHandler messenger;
    private final int minLength;

    /**
     * Null until the first text change, so a dismiss before any typing sends a SearchMessage with
     * null text.
     */
    private String text;
    private boolean valid;

    @Override public void onViewInflated(Object view)
    {
        bindView((ControlsView) view);
    }

    public SearchInputController(final int minLength,
                                 final MessageHandler messenger)
    {
        this.minLength = minLength;
        this.messenger = messenger;
    }

    /**
     * Registers the view with the base class first, then sets busy to false so the view starts in
     * the unqualified state until text and toggle arrive.
     */
    public void bindView(final ControlsView view)
    {
        super.onViewInflated(view);
        view.setBusy(false);
        bindSubmitListener(view);
        bindTextListener(view);
        bindToggleListener(view);
    }

    private void bindToggleListener(final ControlsView view)
    {
        view.setToggleListener(new ControlsView.ToggleListener()
        {
            @Override public void onToggled(final boolean toggled)
            {
                valid = toggled;
                updateEnabled();
            }
        });
    }

    private void bindTextListener(final ControlsView view)
    {
        view.setTextListener(new ControlsView.TextListener()
        {
            @Override public void onTextChanged(final String newText)
            {
                text = newText;
                updateEnabled();
            }
        });
    }

    private void bindSubmitListener(final ControlsView view)
    {
        view.setDismissListener(new ControlsView.DismissListener()
        {
            @Override public void onDismiss()
            {
                messenger.handle(new SearchMessage(text));
            }
        });
    }

    private void updateEnabled()
    {
        // All three must hold. With minLength 3 and the toggle on, "ab" gives false and "abc"
        // gives true; with the toggle off it is false whatever the text.
        boolean enabled = text != null && text.length() >= minLength && valid;
        ((ControlsView) getView()).setBusy(enabled);
    }

    public static class SearchMessage extends BaseMessage
    {
        private final String text;

        public SearchMessage(final String text)
        {
            this.text = text;
        }

        public String getText()
        {
            return text;
        }
    }
}
