/*
 * Fills a search-result list cell for a podcast with its title, a fixed subtitle, a click listener
 * that posts selection messages and a thumbnail. A podcast with exactly one episode also gets that
 * episode's playback progress. Thumbnails come from a shared in-memory bitmap cache keyed by
 * podcast id; on a miss a background service task loads one, stores it back in the cache and fades
 * it in. The episode found for a single-episode podcast is written into the SearchResultEntry, so
 * later binds of the same entry reuse it without another fetch. Both background tasks are
 * conditioned on the list position being active.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search;

import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search.SearchViewController.SearchResultEntry;
import android.graphics.Bitmap;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.common.BitmapCache;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public class PodcastCellBinder {

    private final PodcastServices podcastServices;
    private final Dependencies viewContext;
    private final MessageHandler messages;
    private final TaskQueue requestContext;
    private final BitmapCache imageCache;
    /**
     * The same subtitle text is shown as the second heading of every podcast cell this binder
     * fills.
     */
    private final String subtitle;

    public PodcastCellBinder(Dependencies viewContext, MessageHandler messages, BitmapCache imageMemoryCache, String subtitle) {
        this.viewContext = viewContext;
        this.messages = messages;
        this.imageCache = imageMemoryCache;
        this.subtitle = subtitle;

        // Resolved once here; requestContext is the value passed to the most-recent-episode task
        // factory.
        this.podcastServices = viewContext.getModelServices().getPodcastServices();
        this.requestContext = viewContext.getConfigProvider();
    }

    /**
     * A cell in a reused slot gets a light header bind. Any other cell is fully reset,
     * given a click listener and an image.
     */
    public void bindPodcast(final ListScreenView screen,
                            final Podcast podcast,
                            final String query,
                            final ListPositionView listPosition,
                            final SearchResultEntry entry,
                            final StatsReporter statsNetworkAccess) {
        if (listPosition.isReused()) {
            bindPodcastHeader(screen, podcast, entry);
        } else {
            bindPodcastDetails(screen, podcast, query, listPosition, entry, statsNetworkAccess);
        }
    }

    /**
     * Reused path: no reset, listener or image. It sets text and, for a single-episode podcast
     * whose episode is already stored in the entry, its progress. No fetch starts here, so if the
     * episode has not arrived yet the cell shows no progress.
     */
    private void bindPodcastHeader(final ListScreenView screen, final Podcast podcast, final SearchResultEntry entry) {
        screen.setH1(podcast.getTitle());
        screen.setH2(subtitle);
        if (entry.episode != null && podcast.getEpisodeCount() == 1) {
            showEpisode(entry.episode, screen, entry);
        }
    }

    private void bindPodcastDetails(final ListScreenView screen,
                                    final Podcast podcast,
                                    final String query,
                                    final ListPositionView listPosition,
                                    final SearchResultEntry entry,
                                    final StatsReporter statsNetworkAccess) {
        screen.resetCell();
        screen.setH1(podcast.getTitle());
        screen.setH2(subtitle);

        // Progress appears only for exactly one episode; a podcast with 0 or 2 episodes gets none.
        if (podcast.getEpisodeCount() == 1) {
            if (entry.episode != null) {
                showEpisode(entry.episode, screen, entry);
            } else {
                // The episode is not known yet, so the most recent one is requested; showEpisode
                // stores it in the entry when it arrives.
                loadMostRecentEpisode(screen, podcast, listPosition, entry);
            }
        }
        // Passes the cell's own position and the query as the listener's subtitle.
        bindStatsListener(screen, listPosition.getPosition(), query, podcast, statsNetworkAccess);
        bindPodcastImage(screen, podcast, listPosition);
    }

    /**
     * A cache hit sets the image at once with no fade; only a network load uses setImageWithFade.
     */
    private void bindPodcastImage(ListScreenView screen, Podcast podcast, ListPositionView listPosition) {
        BitmapHolder thumbnailHolder = loadCachedImage(podcast);
        if (thumbnailHolder != null) {
            screen.setImage(thumbnailHolder.getBitmap());
        } else {
            loadPodcastImage(screen, podcast, listPosition);
        }
    }

    /**
     * Built from the podcast's image url. Exceptions are swallowed, so a failed load adds no image
     * to the cell.
     */
    private void loadPodcastImage(final ListScreenView screen, final Podcast podcast, final ListPositionView listPosition) {
        viewContext.getModelServices().getPodcastServices().createPodcastSeriesImageTask(podcast.getImageUrl(), viewContext.getConfigProvider())
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        // The task keeps running only while this condition holds, which ties the
                        // load to the list position's isActive state.
                        return listPosition.isActive();
                    }
                })
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(final Exception ex) {
                        // ignored
                    }
                })
                .whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
                    @Override
                    public void whenFinished(BitmapHolder thumbnailHolder) {
                        onImage(thumbnailHolder);
                    }

                    public void onImage(BitmapHolder thumbnailHolder) {
                        // Cached before display, so the next bind of this podcast in any cell hits
                        // the cache in bindPodcastImage.
                        imageCache.putBitmap(imageKey(podcast), thumbnailHolder.getBitmap());
                        screen.setImageWithFade(thumbnailHolder.getBitmap());
                    }
                }).start();
    }

    private void bindStatsListener(ListScreenView screen, int position, String query, Podcast podcast, StatsReporter statsNetworkAccess) {
        // Each full bind creates a new listener capturing this podcast and position, so a click
        // reports the row the cell was bound for.
        screen.setStatsOnClickListener(new PodcastStatsListener(podcast, messages, position, query, statsNetworkAccess));
    }

    private void bindPlaybackProgress(final ListScreenView screen, final PodcastEpisode episode) {
        // Progress is looked up by episode id in the playback state service and converted to a
        // float for the view.
        screen.setPlaybackProgress(viewContext.getPlaybackStateService().getProgress(episode.getId()).asFloat());
    }

    private void loadMostRecentEpisode(final ListScreenView screen,
                                       final Podcast podcast,
                                       final ListPositionView listPosition,
                                       final SearchResultEntry entry) {
        // Keyed by podcast id. The callback writes into the captured screen and entry, and the
        // condition ties the task to the list position's active state.
        podcastServices.createMostRecentPodcastFromSeriesTask(podcast.getId(), requestContext)
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        return listPosition.isActive();
                    }
                })
                .whenFinished(new ServiceTask.WhenFinished<PodcastEpisode>() {
                    @Override
                    public void whenFinished(PodcastEpisode episode) {
                        onEpisode(episode);
                    }

                    public void onEpisode(PodcastEpisode episode) {
                        showEpisode(episode, screen, entry);
                    }
                })
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(final Exception ex) {
                        // ignored
                    }
                })
                .start();
    }

    private void showEpisode(PodcastEpisode episode, ListScreenView screen, SearchResultEntry entry) {
        // Storing the episode on the entry also switches the entry's unique id to the episode's,
        // as SearchResultEntry.getUniqueId shows.
        entry.episode = episode;
        bindPlaybackProgress(screen, episode);
    }


    private ControllerStateKey imageKey(Podcast podcast) {
        // Uses the Podcast class as the key scope, whereas programme thumbnails use
        // ProgrammeCellBinder.class, so the two kinds are keyed under different scopes in the
        // shared cache.
        return new ControllerStateKey(Podcast.class, podcast.getId());
    }

    /**
     * Wraps a cached bitmap in a BitmapHolder so the caller treats cache and network results
     * alike; returns null on a miss.
     */
    private BitmapHolder loadCachedImage(Podcast podcast) {
        Bitmap bitmap = imageCache.getBitmap(imageKey(podcast));
        if (bitmap != null) {
            return new BitmapHolder(bitmap);
        }
        return null;
    }

}
