/*
 * Turns three view callbacks into messages through the MessageSink given at construction: showing
 * sends a refresh, hiding sends HideMenuMessage and resetting sends ShowMenuMessage.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcastepisode;

import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.HideMenuMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.RefreshMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ShowMenuMessage;
import uk.co.quarator.android.iplayerradiov2.ui.views.callbacks.DefaultCallbacks;

public class EpisodeErrorViewController extends DefaultCallbacks {

    /**
     * Lets the creator choose where these messages go; send is called once per callback.
     */
    public interface MessageSink {
        void send(BaseMessage message);
    }

    private MessageSink sink;

    public EpisodeErrorViewController(MessageSink sink) {
        this.sink = sink;
    }

    @Override
    public void onShow() {
        sink.send(new RefreshMessage());
    }

    @Override
    public void onHide() {
        sink.send(new HideMenuMessage());
    }

    @Override
    public void onReset() {
        sink.send(new ShowMenuMessage());
    }
}
