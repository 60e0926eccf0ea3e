/*
 * Fragment base with the same lifecycle fan-out and message routing as the dialog base. Every
 * lifecycle callback is relayed to its ActivityCallbacks after super runs. handle serves a message
 * from the private MessageBus when a handler is registered for it, and otherwise forwards it to
 * the parent fragment or activity. It also reads the modal animation duration on attach and uses
 * it in onCreateAnimation to hold a child fragment visible while its parent is removed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;

public class BaseFragment extends Fragment implements MessageHandler, HasActivityCallbacks {

    private MessageBus messageBus = new MessageBus();
    private ActivityCallbacks activityCallbacks = new ActivityCallbacks();
    private int animationDuration;

    public BaseFragment() {
        // Done in the constructor so the bus is wired before the framework delivers any callback
        // or message.
        MessageSubscriber.register(this, messageBus);
    }

    @Override
    public ActivityCallbacks getActivityCallbacks() {
        return activityCallbacks;
    }

    // ---------------------------------------------------------------
    // Fragment implementation.
    // ---------------------------------------------------------------

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Read here because the value comes from the activity's resources. Until attach runs the
        // field stays 0, which would make the hold-still animation instant.
        animationDuration = activity.getResources().getInteger(R.integer.modal_animation_duration);
        activityCallbacks.dispatchAttach(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityCallbacks.dispatchCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Only delegates. The base Fragment returns no view here, so subclasses that show content
        // override this.
        return super.onCreateView(inflater, container, savedInstanceState);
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
        // The local bus takes precedence. Only messages it has no handler for go upward, and they
        // are dropped if there is neither a parent fragment nor an activity.
        if (messageBus.hasHandler(message)) {
            messageBus.handle(message);
        } else {
            handleUnhandled(message);
        }
    }

    /**
     * Public, so other code can push a message straight to the host and skip this fragment's own
     * handlers.
     */
    public void handleUnhandled(final BaseMessage message) {
        // NOTE: BaseFragment will rely on the hosting component (either parent-fragment or activity) to handle any messages unhandled here.
        MessageHandler messageHandler = MessageHandlerFinder.findMessageHandler(this);
        if (messageHandler != null) {
            messageHandler.handle(message);
        }
    }

    public <T extends BaseMessage> void registerHandler(final Class<T> messageClass, final MessageBus.Handler2<T> handler) {
        messageBus.addHandler(messageClass, handler);
    }

    @Override
    public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
        // While the parent fragment is being removed on Lollipop and later, keep this child fully visible
        // for the modal animation duration instead of running the normal exit animation.
        Fragment parent = getParentFragment();
        Animation anim;
        int version = Build.VERSION.SDK_INT;
        // All of these must hold: an exit transition, a parent that exists and is being removed,
        // and SDK 21 or above. Otherwise the default animation from super is used.
        if (!enter && parent != null && parent.isRemoving() && version >= Build.VERSION_CODES.LOLLIPOP) {
            // Alpha from 1 to 1 changes nothing visually, but it keeps the child on screen for the
            // duration read in onAttach.
            AlphaAnimation doNothing = new AlphaAnimation(1, 1);
            doNothing.setDuration(animationDuration);
            anim = doNothing;
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return anim;
    }
}
