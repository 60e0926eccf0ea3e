/*
 * Turns messages posted on a fragment's handler registry into analytics calls on a StatsReporter.
 * register stores the deep-link source and the clip-or-episode mode in static fields, creates one
 * tracker for the fragment, and binds one handler per message type to it. Each handler calls one
 * tracking method, and the two share handlers also pass the message on to the host. Page names for
 * episodes and for expanded rows come from a single builder, which picks clip or episode string
 * resources by the static mode flag. Because those fields are static, the latest register call
 * sets the mode and the link for every instance.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TracksLoadedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeRowMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeStationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.TrackStationMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.episode.EpisodeMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.OnDemandPlayRequest;

public final class OnDemandEventTracker {

    private final BaseFragment fragment;
    /**
     * Static, so it is shared by all instances. trackEpisode reads it, so register must have run
     * before an EpisodeMessage is handled.
     */
    private static LinkFactory.Link mainActivityCallback;
    private final SearchScheduler trackingHelper;
    private final StatsReporter tracker;
    private final AppSettings appComponent;
    /**
     * Static mode flag, set by register. It chooses the id key in shareProgramme and the page
     * format in buildPageUrl.
     */
    private static boolean clipMode = false;

    /**
     * The StatsReporter comes from the SearchScheduler built around the fragment, and the settings
     * are resolved from the fragment's activity, so the fragment must already be attached.
     */
    public OnDemandEventTracker(BaseFragment fragment) {
        this.fragment = fragment;
        trackingHelper = new SearchScheduler(fragment);
        tracker = trackingHelper.getStatsReporter();
        appComponent = SettingsLookup.resolveSettings(fragment.getActivity());
    }

    /**
     * Both static fields are overwritten here before the tracker is built, and all six handlers
     * close over that single tracker.
     */
    public static void register(final BaseFragment fragment, LinkFactory.Link link, boolean clipMode) {
        mainActivityCallback = link;
        OnDemandEventTracker.clipMode = clipMode;
        final OnDemandEventTracker tracker = new OnDemandEventTracker(fragment);

        fragment.registerHandler(EpisodeMessage.class, new MessageBus.Handler2<EpisodeMessage>() {
            @Override public void handle(EpisodeMessage episode) {
                tracker.trackEpisode(episode);
            }
        });
        fragment.registerHandler(OnDemandPlayRequest.class, new MessageBus.Handler2<OnDemandPlayRequest>() {
            @Override public void handle(OnDemandPlayRequest request) {
                tracker.trackParentalLock(request);
            }
        });
        fragment.registerHandler(ProgrammeRowMsg.class, new MessageBus.Handler2<ProgrammeRowMsg>() {
            @Override public void handle(ProgrammeRowMsg row) {
                tracker.trackMoreInfo(row);
            }
        });
        fragment.registerHandler(TracksLoadedMsg.class, new MessageBus.Handler2<TracksLoadedMsg>() {
            @Override public void handle(TracksLoadedMsg loadMessage) {
                tracker.trackLoad();
            }
        });
        fragment.registerHandler(ProgrammeStationMessage.class, new MessageBus.Handler2<ProgrammeStationMessage>() {
            @Override public void handle(ProgrammeStationMessage message) {
                // The share is recorded first and the message is then forwarded through
                // handleUnhandled, so the host still sees it.
                tracker.shareProgramme(message.getProgramme());
                fragment.handleUnhandled(message);
            }
        });
        fragment.registerHandler(TrackStationMessage.class, new MessageBus.Handler2<TrackStationMessage>() {
            @Override public void handle(TrackStationMessage message) {
                tracker.shareRecord(message);
                fragment.handleUnhandled(message);
            }
        });
    }

    void shareProgramme(Programme programme) {
        // The tlec value is the tleo_sid string, formatted from the sanitized display title and
        // the programme's tlec.
        final String sid = fragment.getString(R.string.tleo_sid, SearchScheduler.sanitizeId(programme.getDisplayTitle()), programme.getTlec());

        StringMap params = new StringMap();
        // The id key follows the mode: "clip_id" when clipMode is true, otherwise "episode_id".
        params.put(clipMode ? "clip_id" : "episode_id", programme.getId().stringValue());
        params.put("event_master_brand", programme.getStationId().stringValue());
        params.put("tlec", sid);
        tracker.trackAction(null, "click", "share", params);
    }

    void shareRecord(TrackStationMessage message) {
        // Only the track's record id is sent, and the page argument is null, as in shareProgramme.
        final StringMap params = new StringMap("record_id", message.getTrack().getRecordId());
        tracker.trackAction(null, "click", "share", params);
    }

    private void trackLoad() {
        tracker.trackAction(null, getString(R.string.action_type_load), getString(R.string.track_list));
    }

    private String getString(int resId) {
        return fragment.getString(resId);
    }

    private void trackMoreInfo(ProgrammeRowMsg row) {
        final String page = buildPageUrl(row.getTitle(), row.getSubtitle(), row.getProgrammeId().stringValue());
        // The action names what the tap does to the row: a row reported as selected is collapsing,
        // and any other row is expanding.
        final String action = row.isSelected()
                ? "collapse"
                : "expand";
        tracker.trackAction(page, action, getString(R.string.more_info));
    }

    private void trackParentalLock(OnDemandPlayRequest request) {
        // The action label is the request's action text passed through sanitizeId.
        final String action = SearchScheduler.sanitizeId(request.getAction().toString());
        final StringMap params = new StringMap();
        // Only an autoplay request made while parental control is on carries the parental lock
        // label set to "TRUE"; otherwise the params stay empty. Both paths send the same click
        // action with the request's queue type.
        if(request.isAutoPlay() && appComponent.isParentalControlEnabled()){
            params.put(getString(R.string.parental_lock_label_name), "TRUE");
            tracker.trackAction(null, "click", action, params,request.getQueueType());
        }else{
            tracker.trackAction(null, "click", action, params,request.getQueueType());
        }
    }

    private void trackEpisode(EpisodeMessage episode) {
        final StringMap params = new StringMap();
        params.put("event_master_brand", episode.getMasterBrand());
        params.put(getString(R.string.episode_id), episode.getEpisodeId());

        // The deeplink_from key is added only when the stored link reports itself valid.
        if (mainActivityCallback.isValid()) {
            params.put("deeplink_from", mainActivityCallback.getUrl());
        }
        tracker.trackPage(episodeLabel(episode), params);

    }

    private String episodeLabel(EpisodeMessage episode) {
        return buildPageUrl(episode.getTitle(), episode.getSubtitle(), episode.getEpisodeId());
    }

    /**
     * In both modes the title and subtitle are sanitized, the id is left as given, the three are
     * formatted into a sid resource, and that sid is wrapped in the matching page resource; only
     * the resource pair differs.
     */
    private String buildPageUrl(String title, String subtitle, String id) {
        final String sid;
        final String page;
        if (clipMode) {
            sid = fragment.getString(R.string.clip_sid, SearchScheduler.sanitizeId(title), SearchScheduler.sanitizeId(subtitle), id);
            page = fragment.getString(R.string.clip_page, sid);
        } else {
            sid = fragment.getString(R.string.episode_sid, SearchScheduler.sanitizeId(title), SearchScheduler.sanitizeId(subtitle), id);
            page = fragment.getString(R.string.episode_page, sid);
        }
        return page;
    }

}
