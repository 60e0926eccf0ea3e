/*
 * Sends analytics for the live station page: one page event through SearchScheduler, plus click,
 * expand, collapse and load actions through its StatsReporter. On construction it registers
 * message handlers on the given fragment, each keyed by message class. Every action is reported
 * under a page title built from the station id. Share messages are tracked and then handed back to
 * the fragment as unhandled, so they still get their normal handling.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus.Handler2;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeRowMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeStationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TrackStationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.BroadcastTracksLoadedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.LivePlayRequest;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.LiveStopRequest;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class ProgrammeMessageHandler {

    private final StatsReporter tracker;
    private final SearchScheduler scheduler;
    private final String stationPageTitle;
    private final BaseFragment fragment;
    private final StationId stationId;

    public ProgrammeMessageHandler(BaseFragment fragment, StationId stationId) {
        // In one statement, stores the fragment, builds a SearchScheduler from it, and takes that
        // scheduler's StatsReporter as the tracker.
        tracker = (scheduler = new SearchScheduler(this.fragment = fragment)).getStatsReporter();
        // The handlers read stationPageTitle when a message arrives, not when they are registered.
        // Setting it on the next lines therefore works as long as no message is delivered during
        // construction.
        registerMessageHandlers();
        this.stationId = stationId;
        stationPageTitle = fragment.getString(R.string.live_station_page, stationId.stringValue());
    }

    /**
     * OnAirFragment calls this once its page reports ready; deeplink_from is added only for a
     * valid referrer.
     */
    public void trackEvent(LinkFactory.Link referrerInfo) {
        StringMap params = new StringMap();
        params.put("event_master_brand", stationId.stringValue());
        if (referrerInfo.isValid()) {
            params.put("deeplink_from", referrerInfo.getUrl());
        }
        scheduler.scheduleSearch(stationPageTitle, params);
    }

    private void registerMessageHandlers() {

        fragment.registerHandler(LiveStopRequest.class, new Handler2<LiveStopRequest>() {
            @Override
            public void handle(LiveStopRequest m) {
                tracker.trackAction(stationPageTitle, "click", "pause", m.getQueueType());
            }
        });

        fragment.registerHandler(LivePlayRequest.class, new Handler2<LivePlayRequest>() {
            @Override
            public void handle(LivePlayRequest m) {
                tracker.trackAction(stationPageTitle, "click", "play", m.getQueueType());
            }
        });

        fragment.registerHandler(ProgrammeRowMsg.class, new Handler2<ProgrammeRowMsg>() {
            @Override
            public void handle(ProgrammeRowMsg msg) {
                // A selected row is reported as collapse and an unselected one as expand, both
                // labelled with the more info string.
                if (msg.isSelected()) {
                    tracker.trackAction(stationPageTitle, "collapse", fragment.getString(R.string.more_info));
                } else {
                    tracker.trackAction(stationPageTitle, "expand", fragment.getString(R.string.more_info));
                }
            }
        });

        fragment.registerHandler(ProgrammeStationMessage.class, new Handler2<ProgrammeStationMessage>() {
            @Override
            public void handle(ProgrammeStationMessage message) {
                shareProgramme(message.getProgramme());
                // Tracks first, then passes the message to the fragment's handleUnhandled so
                // tracking does not consume it.
                fragment.handleUnhandled(message);
            }
        });

        fragment.registerHandler(TrackStationMessage.class, new Handler2<TrackStationMessage>() {
            @Override
            public void handle(TrackStationMessage message) {
                shareRecord(message);
                fragment.handleUnhandled(message);
            }
        });
        fragment.registerHandler(BroadcastTracksLoadedMsg.class, new Handler2<BroadcastTracksLoadedMsg>() {
            @Override
            public void handle(BroadcastTracksLoadedMsg message) {
                tracker.trackAction(stationPageTitle, "load", "tracklist");
            }
        });
    }

    void shareProgramme(Programme model) {
        // The display title is sanitized before it is formatted, together with the programme's
        // tlec, into the tlec parameter.
        String sanitized = SearchScheduler.sanitizeId(model.getDisplayTitle());
        String tleo = fragment.getString(R.string.tleo_sid, sanitized, model.getTlec());
        StringMap params = new StringMap();
        params.put("episode_id", model.getId().stringValue());
        // Taken from the programme, not from this page's stationId.
        params.put("event_master_brand", model.getStationId().stringValue());
        params.put("tlec", tleo);
        tracker.trackAction(stationPageTitle, "click", "share", params);
    }

    void shareRecord(TrackStationMessage message) {
        // Only the record id is sent as a parameter.
        StringMap parameters = new StringMap("record_id", message.getTrack().getRecordId());
        tracker.trackAction(stationPageTitle, "click", "share", parameters);
    }
}
