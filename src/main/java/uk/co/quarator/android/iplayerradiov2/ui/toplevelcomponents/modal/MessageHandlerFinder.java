/*
 * Returns the parent fragment, or the activity when there is no parent, cast to MessageHandler. A
 * host that does not implement it throws ClassCastException, and the result is null once the
 * fragment is detached.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

import android.support.v4.app.Fragment;

import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;

public final class MessageHandlerFinder {

    public static MessageHandler findMessageHandler(Fragment fragment) {
        MessageHandler messageHandler = (MessageHandler) fragment.getParentFragment();

        if (messageHandler == null) {
            messageHandler = (MessageHandler) fragment.getActivity();
        }

        return messageHandler;
    }

}
