/*
 * Records analytics for the all-tracks screen. start builds a tracker that registers two message
 * handlers on the host fragment. A programme-title message logs a page view whose counter name
 * depends on whether the mode is live or on-demand. A track-station message records a share action
 * and then passes the message back to the host so the host still processes it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alltracks;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.util.PlayMode;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeTitleMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TrackStationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public final class AllTracksTracker {
    private final StatsReporter analytics;
    private PlayMode mode;
    private BaseFragment host;
    private String counterName;

    private AllTracksTracker(BaseFragment host, PlayMode mode) {
        this.host = host;
        this.mode = mode;
        // The handlers are registered before analytics is assigned. This is harmless because they
        // only run on later messages.
        registerMessageHandlers();
        analytics = StatsReporter.getInstance(this.host.getActivity());
    }

    private void registerMessageHandlers() {
        host.registerHandler(ProgrammeTitleMsg.class, new MessageBus.Handler2<ProgrammeTitleMsg>() {
            @Override
            public void handle(ProgrammeTitleMsg msg) {
                trackPageView(msg.getTitle(), msg.getStationId().stringValue(), msg.getProgrammeId().stringValue());
            }
        });
        host.registerHandler(TrackStationMessage.class, new MessageBus.Handler2<TrackStationMessage>() {
            @Override
            public void handle(TrackStationMessage msg) {
                trackShare(msg);
                // Returning the message to the host lets its normal processing continue after the
                // share has been recorded.
                host.handleUnhandled(msg);
            }
        });
    }

    void trackShare(TrackStationMessage msg) {
        // Only the track's record id goes into the extras; the category argument is left null.
        StringMap extras = new StringMap("record_id", msg.getTrack().getRecordId());
        analytics.trackAction(null, "click", "share", extras);
    }

    public void trackPageView(String title, String stationId, String programmeId) {
        // The counter name is a mode-specific string resource filled in with the title. For
        // example, ONDEMAND with title "X" formats on_demand_tracks_page_countername with "X".
        switch (mode) {
            case LIVE:
                counterName = host.getString(R.string.on_air_tracks_page_countername, title);
                break;
            case ONDEMAND:
                counterName = host.getString(R.string.on_demand_tracks_page_countername, title);
                break;
        }
        // The station id goes under event_master_brand, and the programme id goes under the key
        // read from the episode_id resource.
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("event_master_brand", stationId);
        properties.put(host.getString(R.string.episode_id), programmeId);
        analytics.trackPage(counterName, properties);
    }

    // The tracker is kept alive by the handlers it registers on the host.
    public static void start(BaseFragment host, PlayMode mode) {
        new AllTracksTracker(host, mode);
    }
}
