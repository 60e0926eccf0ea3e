/*
 * Handles a click on a podcast search result. Each click posts three messages, in order, to the
 * shared handler: which row was selected, the query that produced it, and a series-selected
 * message carrying the podcast's id, title, station and episode count. The subtitle field holds
 * the search query, because PodcastCellBinder passes the query in that slot.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PodcastSeriesSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SearchQueryMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView.StatsClickListener;

class PodcastStatsListener implements StatsClickListener {

    private final Podcast podcast;
    private final MessageHandler messages;
    private final int position;
    private final String subtitle;

    public PodcastStatsListener(Podcast podcast, MessageHandler messages, int position, String subtitle, StatsReporter statsNetworkAccess) {
        this.podcast = podcast;
        this.messages = messages;
        this.position = position;
        this.subtitle = subtitle;
    }

    @Override
    public void onStatsClicked(boolean isLastViewed) {
        postMessage(ItemSelectedMsg.forPodcast(position, podcast.getId()));
        postMessage(new SearchQueryMsg(subtitle));
        // The podcast's raw station id is wrapped in a StationId for the message.
        postMessage(new PodcastSeriesSelectedMsg(podcast.getId(), podcast.getTitle(), new StationId(podcast.getStationId()), podcast.getEpisodeCount()));
    }

    private void postMessage(BaseMessage message) {
        messages.handle(message);
    }

}
