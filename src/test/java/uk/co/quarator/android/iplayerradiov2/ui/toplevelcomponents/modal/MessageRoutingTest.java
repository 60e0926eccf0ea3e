/*
 * Checks how messages travel between BaseFragment, BaseDialogFragment and their host activity.
 * HostActivity records what reaches it. ScreenFragment subscribes one private method to
 * LocalMessage, so a LocalMessage stays in the fragment, while an OtherMessage, which has no
 * subscriber, must arrive at the activity. The dialog test shows a bare BaseDialogFragment under a
 * tag and expects dismissing it to send the host a TaggedMessage carrying that tag.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageSubscriber;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.dialog.TaggedMessage;

/**
 * How the screens talk: a fragment handles the messages it subscribes to and hands every other
 * message up to its host, and a dialog tells its host which dialog closed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageRoutingTest {

    public static class HostActivity extends FragmentActivity implements MessageHandler {
        final List<BaseMessage> received = new ArrayList<BaseMessage>();

        @Override
        public void handle(BaseMessage message) {
            received.add(message);
        }
    }

    public static class ScreenFragment extends BaseFragment {
        final List<BaseMessage> handled = new ArrayList<BaseMessage>();

        /**
         * Found through the annotation even though the method is private; its parameter type
         * decides which messages it receives.
         */
        @MessageSubscriber.Subscribe
        private void onMsg(LocalMessage message) {
            handled.add(message);
        }
    }

    public static class PromptDialog extends BaseDialogFragment {
    }

    static class LocalMessage extends BaseMessage {
    }

    static class OtherMessage extends BaseMessage {
    }

    @Test
    public void aFragmentHandlesItsOwnMessagesAndPassesTheRestToItsHost() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ScreenFragment fragment = new ScreenFragment();
        // commitNow attaches the fragment at once, so its host is known before handle is called.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "screen").commitNow();

        LocalMessage local = new LocalMessage();
        OtherMessage other = new OtherMessage();
        fragment.handle(local);
        fragment.handle(other);

        assertEquals(1, fragment.handled.size());
        // Identity checks: the very instances passed to handle are the ones routed.
        assertTrue(fragment.handled.get(0) == local);
        assertEquals(1, activity.received.size());
        assertTrue(activity.received.get(0) == other);
    }

    @Test
    public void aDismissedDialogTellsItsHostItsTag() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        PromptDialog dialog = new PromptDialog();
        dialog.show(activity.getSupportFragmentManager(), "feedback_tag");
        // Executing pending transactions adds the shown dialog before dismiss, so the dismissal
        // goes through an attached fragment.
        activity.getSupportFragmentManager().executePendingTransactions();

        dialog.dismiss();

        assertEquals(1, activity.received.size());
        // The message's text is the tag the dialog was shown with.
        assertEquals("feedback_tag", ((TaggedMessage) activity.received.get(0)).getText());
    }
}
