/*
 * Records podcast analytics for the fragment it is created with. Creating one registers two
 * handlers on that fragment: episode view messages become a page view titled by series and episode
 * with the master brand as a parameter, and play requests become click events.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.podcasts;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PodcastEpisodeViewMsg;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.PodcastPlayRequest;

public final class PodcastEpisodeTracker {

    private BaseFragment fragment;
    /**
     * Resolved once from the fragment's activity at construction.
     */
    private StatsReporter analytics;

    public static PodcastEpisodeTracker create(BaseFragment fragment) {
        return new PodcastEpisodeTracker(fragment);
    }

    private PodcastEpisodeTracker(BaseFragment fragment) {
        this.fragment = fragment;
        this.analytics = StatsReporter.getInstance(fragment.getActivity());
        // Registration happens inside the constructor, so create alone is enough to start
        // tracking.
        registerMessageListeners();
    }

    private void registerMessageListeners() {
        fragment.registerHandler(PodcastEpisodeViewMsg.class, new MessageBus.Handler2<PodcastEpisodeViewMsg>() {
            @Override
            public void handle(final PodcastEpisodeViewMsg message) {
                trackPageView(message);
            }
        });
        fragment.registerHandler(PodcastPlayRequest.class, new MessageBus.Handler2<PodcastPlayRequest>() {
            @Override
            public void handle(PodcastPlayRequest message) {
                // Only PLAY and PAUSE log a click, with no page title and the queue type attached;
                // any other action is ignored.
                switch(message.getAction()) {
                    case PLAY:
                        analytics.trackAction(null, "click", "play", message.getQueueType());
                        break;
                    case PAUSE:
                        analytics.trackAction(null, "click", "pause", message.getQueueType());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void trackPageView(PodcastEpisodeViewMsg message) {
        String pageTitle = fragment.getString(R.string.podcast_episode_page, message.getSeriesTitle(), message.getEpisodeTitle());
        HashMap<String, String> params = new HashMap<>();
        // The master brand is sent under event_master_brand, the same key PodcastSortTracker uses.
        params.put("event_master_brand", message.getMasterBrand());
        analytics.trackPage(pageTitle, params);
    }

}
