/*
 * Dialog fragment base that relays each lifecycle callback to its own ActivityCallbacks and routes
 * messages through a private MessageBus. handle tries the local bus first, and otherwise passes
 * the message to the parent fragment or hosting activity found by MessageHandlerFinder. Closing
 * the dialog by cancel or dismiss feeds a tag-carrying message into the same handle path.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.dialog.TaggedMessage;

public class BaseDialogFragment extends DialogFragment implements MessageHandler, HasActivityCallbacks {

    private MessageBus messageBus = new MessageBus();
    private ActivityCallbacks activityCallbacks = new ActivityCallbacks();

    public BaseDialogFragment() {
        // Registration runs in the constructor, before any lifecycle callback or message can reach
        // this fragment.
        MessageSubscriber.register(this, messageBus);
    }

    @Override
    public ActivityCallbacks getActivityCallbacks() {
        return activityCallbacks;
    }

    /**
     * Each override calls super before dispatching, so listeners run after the framework has
     * finished that step.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        activityCallbacks.dispatchAttach(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityCallbacks.dispatchCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activityCallbacks.dispatchViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activityCallbacks.dispatchViewDestroyed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityCallbacks.dispatchDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        activityCallbacks.dispatchStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        activityCallbacks.dispatchStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        activityCallbacks.dispatchPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        activityCallbacks.dispatchResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        activityCallbacks.dispatchSaveState(outState);
    }

    @Override
    public void handle(final BaseMessage message) {
        // A message with no local handler is sent up the hierarchy. With neither a parent fragment
        // nor an activity, it is silently discarded.
        if (messageBus.hasHandler(message)) {
            messageBus.handle(message);
        } else {
            handleUnhandled(message);
        }
    }

    /**
     * Protected, so a subclass can intercept messages its bus does not handle before they leave
     * this dialog.
     */
    protected void handleUnhandled(final BaseMessage message) {
        // NOTE: this fragment relies on the hosting component (either parent-fragment or activity) to handle any messages unhandled here.
        MessageHandler messageHandler = MessageHandlerFinder.findMessageHandler(this);
        if (messageHandler != null) {
            messageHandler.handle(message);
        }
    }

    /**
     * Adds a handler for one message class to the local bus. From then on, handle consumes
     * matching messages instead of forwarding them.
     */
    public <T extends BaseMessage> void registerHandler(final Class<T> messageClass, final MessageBus.Handler2<T> handler) {
        messageBus.addHandler(messageClass, handler);
    }

    /**
     * Both a cancel and an explicit dismiss send a TaggedMessage with with this fragment's tag,
     * so the host can tell which dialog closed.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        notifyDismissed();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        notifyDismissed();
    }

    /**
     * Goes through handle rather than straight to the host, so a TaggedMessage handler registered
     * on this dialog's own bus gets first claim. getTag is null when the fragment was added
     * without a tag.
     */
    private void notifyDismissed() {
        handle(new TaggedMessage(getTag()));
    }

}
