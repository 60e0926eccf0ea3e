/*
 * Turns player requests arriving as messages into queue and station messages about the item that
 * is playing. createDispatcher builds a MessageBus whose handlers look up the current item from
 * the PlaybackStateService at the moment each message is handled. Each handler picks an outgoing
 * message type by whether that item is a podcast or a programme, or, for the live requests, sends
 * its station id. It then passes the message to the MessageHandler given to the constructor.
 * requestPacOpen and onPlayClicked are called directly rather than through the bus, but send
 * through the same handler. Every path that reads the item assumes one exists, and a null item
 * ends in a NullPointerException.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.EmptyMsgAr;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SeriesTitleMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.LiveStationMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.LiveChannelMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueLabelMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.NotificationMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueNameMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueTitleMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueStateMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TextMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueDescriptionMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueSubtitleMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PlayQueueUrlMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ClearSearchMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.CancelMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StopMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.NextMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.LivePlayRequest;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.LiveStopRequest;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.OnDemandPlayRequest;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.PlayerAction;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.PodcastPlayRequest;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class PacMessageRouter
{
    private static final String TAG = "m";

    private PlaybackStateService playbackStateService;
    private MessageHandler messageSender;

    /**
     * Only the service and the outgoing handler are kept and no item is cached, so each message
     * reflects whatever is playing when it is handled.
     */
    public PacMessageRouter(Dependencies dependencies, MessageHandler handler) {
        playbackStateService = dependencies.getPlaybackStateService();
        messageSender = handler;
    }

    /**
     * Each call builds a new bus, so two dispatchers never share handlers; the eight types
     * registered below map to router methods, and fallback is passed on to the bus.
     */
    public MessageHandler createDispatcher(MessageHandler fallback) {
        MessageBus messageBus = new MessageBus();
        messageBus.addHandler(OnDemandPlayRequest.class, new MessageBus.Handler2<OnDemandPlayRequest>()
        {
            @Override
            public void handle(OnDemandPlayRequest message) {
                // The request supplies only its action; the programme id comes from the playing
                // item, not from the request.
                sendProgrammeAction(message.getAction());
            }
        });

        messageBus.addHandler(PodcastPlayRequest.class, new MessageBus.Handler2<PodcastPlayRequest>()
        {
            @Override
            public void handle(PodcastPlayRequest message) {
                sendPodcastAction(message.getAction());
            }
        });

        messageBus.addHandler(LivePlayRequest.class, new MessageBus.Handler2<LivePlayRequest>()
        {
            @Override
            public void handle(LivePlayRequest message) {
                // Live play and live stop both ignore the message's contents and report the
                // playing item's station id, as LiveChannelMsg on play and as LiveStationMsg on
                // stop.
                sendPlayingStationInfo();
            }
        });

        messageBus.addHandler(LiveStopRequest.class, new MessageBus.Handler2<LiveStopRequest>()
        {
            @Override
            public void handle(LiveStopRequest message) {
                sendLiveStationInfo();
            }
        });

        // Next, Stop, EmptyMsgAr and Cancel read nothing from the message; each calls a method
        // below that branches on isPodcast.
        messageBus.addHandler(NextMessage.class, new MessageBus.Handler2<NextMessage>()
        {
            @Override
            public void handle(NextMessage message) {
                sendPodcastOrProgrammeNext();
            }
        });

        messageBus.addHandler(StopMessage.class, new MessageBus.Handler2<StopMessage>()
        {
            @Override
            public void handle(StopMessage message) {
                sendPodcastOrProgrammeQueue();
            }
        });

        messageBus.addHandler(EmptyMsgAr.class, new MessageBus.Handler2<EmptyMsgAr>()
        {
            @Override
            public void handle(EmptyMsgAr message) {
                sendPodcastOrProgrammeOpen();
            }
        });

        messageBus.addHandler(CancelMessage.class, new MessageBus.Handler2<CancelMessage>()
        {
            @Override
            public void handle(CancelMessage message) {
                sendPodcastOrProgrammePrevious();
            }
        });

        messageBus.setFallbackHandler(fallback);
        return messageBus;
    }

    private void sendLiveStationInfo()
    {
        String stationId = playbackStateService.getCurrentPlayingItem().getStationId().stringValue();
        sendMessage(new LiveStationMsg(stationId));
    }

    private void sendPlayingStationInfo()
    {
        String stationId = playbackStateService.getCurrentPlayingItem().getStationId().stringValue();
        sendMessage(new LiveChannelMsg(stationId));
    }

    /**
     * Programme ids are turned into strings with stringValue, while podcast ids in
     * sendPodcastAction are passed as getPodcastId returns them; both messages carry the queue
     * type read at send time.
     */
    private void sendProgrammeAction(PlayerAction action)
    {
        Playable item = playbackStateService.getCurrentPlayingItem();
        PlayQueueLabelMsg message = new PlayQueueLabelMsg(playbackStateService.getQueueType(),
                item.getProgrammeId().stringValue(), action);
        sendMessage(message);
    }

    private void sendPodcastAction(PlayerAction action)
    {
        Playable item = playbackStateService.getCurrentPlayingItem();
        PlayQueueStateMessage message = new PlayQueueStateMessage(playbackStateService.getQueueType(),
                item.getPodcastId(), action);
        sendMessage(message);
    }

    private void sendPodcastInfo()
    {
        Playable item = playbackStateService.getCurrentPlayingItem();
        sendMessage(new TextMessage(item.getPodcastId()));
    }

    private void sendProgrammeInfo()
    {
        Playable item = playbackStateService.getCurrentPlayingItem();
        sendMessage(new NotificationMsg(item.getProgrammeId().stringValue()));
    }

    /**
     * Podcasts are identified by getPodcastId and every other item by its programme id string. The
     * next three methods repeat this pattern, each with a different pair of message types; for
     * example, a StopMessage while a programme plays sends IdPlayQueueType with the queue type and
     * the programme id.
     */
    private void sendPodcastOrProgrammeQueue()
    {
        Playable item = playbackStateService.getCurrentPlayingItem();
        if (item.isPodcast())
        {
            sendMessage(new NamedPlayQueueType(playbackStateService.getQueueType(), item.getPodcastId()));
        } else
        {
            sendMessage(new IdPlayQueueType(playbackStateService.getQueueType(), item.getProgrammeId().stringValue()));
        }
    }

    private void sendPodcastOrProgrammeNext()
    {
        Playable item = playbackStateService.getCurrentPlayingItem();
        if (item.isPodcast())
        {
            sendMessage(new PlayQueueUrlMessage(playbackStateService.getQueueType(), item.getPodcastId()));
        } else
        {
            sendMessage(new PlayQueueSubtitleMessage(playbackStateService.getQueueType(), item.getProgrammeId().stringValue()));
        }
    }

    private void sendPodcastOrProgrammePrevious()
    {
        Playable item = playbackStateService.getCurrentPlayingItem();
        if (item.isPodcast())
        {
            sendMessage(new PlayQueueDescriptionMessage(playbackStateService.getQueueType(), item.getPodcastId()));
        } else
        {
            sendMessage(new TextPlayQueueType(playbackStateService.getQueueType(), item.getProgrammeId().stringValue()));
        }
    }

    private void sendPodcastOrProgrammeOpen()
    {
        Playable item = playbackStateService.getCurrentPlayingItem();
        if (item.isPodcast())
        {
            sendMessage(new PlayQueueNameMessage(playbackStateService.getQueueType(), item.getPodcastId()));
        } else
        {
            sendMessage(new PlayQueueTitleMessage(playbackStateService.getQueueType(), item.getProgrammeId().stringValue()));
        }
    }

    /**
     * Every outgoing message goes through here to the handler from the constructor, and the call
     * is made on the caller's thread.
     */
    private void sendMessage(BaseMessage message)
    {
        messageSender.handle(message);
    }

    /**
     * Sends only a ClearSearchMessage and does not read the playing item, so it works with nothing
     * playing.
     */
    public void requestPacOpen() {
        sendMessage(new ClearSearchMessage());
    }

    /**
     * isLive is tested before isPodcast, so an item reporting both is treated as live and sends
     * SeriesTitleMsg with its station id. Podcasts send TextMessage, and all other items send
     * NotificationMsg.
     */
    public void onPlayClicked() {
        Playable item = playbackStateService.getCurrentPlayingItem();
        if (item.isLive())
        {
            String stationId = item.getStationId().stringValue();
            sendMessage(new SeriesTitleMsg(stationId));
        } else if (item.isPodcast())
        {
            sendPodcastInfo();
        } else
        {
            sendProgrammeInfo();
        }
    }
}
