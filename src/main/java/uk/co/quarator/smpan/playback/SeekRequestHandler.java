/*
 * Event-bus listener that passes each SeekRequest's position to PlaybackController.seekTo, which
 * hands it to the coordinator; the controller subscribes it when constructed.
 */
package uk.co.quarator.smpan.playback;

import uk.co.quarator.events.EventBus;
import uk.co.quarator.smpan.domain.requests.SeekRequest;

class SeekRequestHandler implements EventBus.Listener<SeekRequest> {
    private PlaybackController controller;

    @Override public void invoke(SeekRequest seekRequest) {
        handleSeekRequest(seekRequest);
    }

    public SeekRequestHandler(PlaybackController controller) {
        this.controller = controller;
    }

    public void handleSeekRequest(SeekRequest seekRequest) {
        controller.seekTo(seekRequest.position);
    }
}
