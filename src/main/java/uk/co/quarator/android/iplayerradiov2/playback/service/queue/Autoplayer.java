/*
 * Builds the play queue around an item the user asked to play, then asks PlaybackCallback to start
 * it. For a programme or a podcast episode, the public methods either build a full AUTOPLAY queue
 * from a service task or go straight to a single-item queue. If the full queue fails, is empty, or
 * lacks the requested item, they fall back to the single-item path. The work happens in
 * ServiceTask callbacks on the shared TaskQueue, and each outcome ends with one playback callback
 * made after the PlayQueue is set.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

import java.util.Collections;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.PodcastSeriesSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllClipsMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllEpisodesMsg;

public class Autoplayer {

    private static final String TAG = Autoplayer.class.getName();

    private final ProgrammeServices programmeServices;
    private PodcastServices podcastServices;
    private final TaskQueue taskQueue;
    private PlayQueue playQueue;
    private PlaybackCallback playbackCallback;

    /**
     * Called only after the PlayQueue has been filled and its current item set, so the queue
     * already reflects the item being started.
     */
    public interface PlaybackCallback {

        public void playOnDemandItem(ProgrammeId programmeId, ProgrammeVersionId playProgrammeVersionId);

        public void playPodcastItem(String id);

    }

    public Autoplayer(
            ProgrammeServices programmeServices,
            PodcastServices podcastServices,
            TaskQueue taskQueue,
            PlayQueue playQueue,
            PlaybackCallback playbackCallback) {

        this.programmeServices = programmeServices;
        this.podcastServices = podcastServices;
        this.taskQueue = taskQueue;
        this.playQueue = playQueue;
        this.playbackCallback = playbackCallback;

    }

    /**
     * Fetches the programme's sorted list and turns it into queue entries. An AUTOPLAY queue
     * positioned on the programme is installed only when the programme is in the list, entries
     * exist and guidance does not block it. Every other outcome goes to playSingleOnDemandItem.
     */
    private void buildPlayQueueForOnDemandItem(
            final TlecId tlecId,
            final ProgrammeId programmeId,
            final ProgrammeVersionId playProgrammeVersionId,
            final boolean parentalGuidanceEnabled) {

        final ServiceTask<List<Programme>> buildQueueTask = programmeServices.createSortedProgrammeListFromSingleProgrammeTask(
                programmeId,
                tlecId,
                1,
                taskQueue);

        buildQueueTask.doWhile(ServiceTask.alwaysTrue)
            .whenFinished(new ServiceTask.WhenFinished<List<Programme>>() {
                @Override
                public void whenFinished(List<Programme> result) {

                    PlayQueueEntryCreator playQueueEntryCreator = new PlayQueueEntryCreator(parentalGuidanceEnabled, true);
                    List<PlayQueueEntry> playQueueEntries = playQueueEntryCreator.createPlayQueue(result);

                    // This searches the raw result, not the created entries. There is no break, so
                    // if several programmes share the id the last match wins; currentProgramme
                    // stays null when none match.
                    Programme currentProgramme = null;
                    for (Programme programme : result) {
                        if (programmeId.equals(programme.getId())) {
                            currentProgramme = programme;
                        }
                    }

                    PlayableId playableId = new PlayableId(programmeId);
                    // Example: with guidance enabled and a programme whose hasGuidance() is true,
                    // this is true and the full queue is skipped even though the list loaded.
                    boolean isPreventedBlockedProgramme = parentalGuidanceEnabled && currentProgramme != null && currentProgramme.hasGuidance();

                    // The three fallback triggers are: the programme is missing from the result,
                    // the creator produced no entries, or guidance blocks it. The single path
                    // still starts playback.
                    if (currentProgramme == null || playQueueEntries.size() <= 0 || isPreventedBlockedProgramme) {
                        // We'll always fall back to a single item
                        playSingleOnDemandItem(programmeId, playProgrammeVersionId);
                    } else {
                        // Example: an episode of a series within a brand uses getSeriesTlec() as
                        // the origin id; any other programme uses its own getTlec().
                        TlecId seriesId = currentProgramme.isInOrIsSeriesWithinABrand() ? currentProgramme.getSeriesTlec() : currentProgramme.getTlec();

                        String title;
                        SerializableMessage playQueueOriginMsg;
                        // Clips link to the clips list and use the plain display title. Episodes
                        // link to the episodes list and use the title that puts the series first.
                        if (currentProgramme.isClip()) {
                            playQueueOriginMsg = new ViewAllClipsMsg(seriesId);
                            title = currentProgramme.getDisplayTitle();
                        } else {
                            playQueueOriginMsg = new ViewAllEpisodesMsg(seriesId);
                            title = currentProgramme.getDisplayTitleWithPriorityOnSeries();
                        }

                        // The entries are installed before the current item is chosen by id.
                        // Playback is requested last so the callback runs against the new queue.
                        playQueue.setItems(playQueueEntries, new PlayQueueContextImpl(title, playQueueOriginMsg, PlayQueueType.AUTOPLAY, true));
                        playQueue.setCurrentItem(playableId);
                        playbackCallback.playOnDemandItem(programmeId, playProgrammeVersionId);
                    }
                }
            })
            .onException(new ServiceTask.OnException() {
                // The exception is not logged here; playSingleOnDemandItem logs only if its own
                // fetch also fails.
                @Override
                public void onException(Exception e) {
                    // We'll always fall back to a single item
                    playSingleOnDemandItem(programmeId, playProgrammeVersionId);
                }
            })
            .start();
    }

    /**
     * Installs a SINGLE queue holding just this programme and starts it. The fetch only supplies
     * the full Programme for the entry, and playback is requested whether or not it succeeds.
     */
    private void playSingleOnDemandItem(
            final ProgrammeId programmeId,
            final ProgrammeVersionId playProgrammeVersionId) {

        final ServiceTask<Programme> getCurrentProgramme = programmeServices.createProgrammeTask(programmeId, taskQueue);

        getCurrentProgramme.doWhile(ServiceTask.alwaysTrue)
            .whenFinished(new ServiceTask.WhenFinished<Programme>() {
                @Override
                public void whenFinished(Programme programme) {
                    playQueue.setItem(
                            new OnDemandPlayQueueEntry(programme),
                            new PlayQueueContextImpl("", SerializableMessage.INSTANCE, PlayQueueType.SINGLE, false));

                    playbackCallback.playOnDemandItem(programmeId, playProgrammeVersionId);
                }
            })
            .onException(new ServiceTask.OnException() {
                @Override
                public void onException(Exception e) {
                    Logger.error(TAG, "Could not retrieve on demand item. Title and subtitle for queue could not be set.");

                    // The fallback entry is a bare Programme with only type EPISODE, the id and
                    // the version id. That is all OnDemandPlayQueueEntry needs to build its
                    // Playable, but its display text and expiry stay unset.
                    Programme programme = new Programme();
                    programme.setType(Programme.Type.EPISODE);
                    programme.setId(programmeId);
                    programme.setPlayVersionId(playProgrammeVersionId);

                    playQueue.setItem(
                            new OnDemandPlayQueueEntry(programme),
                            new PlayQueueContextImpl("", SerializableMessage.INSTANCE, PlayQueueType.SINGLE, false));

                    playbackCallback.playOnDemandItem(programmeId, playProgrammeVersionId);
                }
            })
            .start();
    }

    /**
     * Fetches the episode list for the requested podcast episode, builds and reverses the entries,
     * and installs an AUTOPLAY queue only if the requested episode is among them.
     */
    private void buildPlayQueueForPodcastItem(final String podcastId) {

        final ServiceTask<List<PodcastEpisode>> buildQueueTask = podcastServices.createPodcastEpisodeListFromPodcastEpisodeTask(
                podcastId,
                taskQueue);

        buildQueueTask.doWhile(ServiceTask.alwaysTrue)
            .whenFinished(new ServiceTask.WhenFinished<List<PodcastEpisode>>() {
                @Override
                public void whenFinished(List<PodcastEpisode> result) {
                    PlayQueueEntryCreator playQueueEntryCreator = new PlayQueueEntryCreator(false, true);
                    List<PlayQueueEntry> playQueueEntries = playQueueEntryCreator.createPlayQueue(result);
                    // Reverses the entries in place. Example: entries [A, B, C] enter the queue as
                    // [C, B, A]. The result list keeps its original order.
                    Collections.reverse(playQueueEntries);

                    PlayableId playableId = new PlayableId(podcastId);

                    // An entry list without the requested episode, including an empty one, sends
                    // this to the single-item path.
                    if (PlayQueueImpl.listContains(playQueueEntries, Playable.PlayableType.PODCAST, playableId)) {
                        // The series title, series id and station come from the first element of
                        // the unreversed result, and result.size() is passed into the origin
                        // message.
                        PodcastEpisode firstMostRecentPodcastEpisode = result.get(0);
                        PlayQueueContextImpl playQueueContext = new PlayQueueContextImpl(
                                firstMostRecentPodcastEpisode.getSeriesTitle(),
                                new PodcastSeriesSelectedMsg(
                                        firstMostRecentPodcastEpisode.getSeriesId(),
                                        firstMostRecentPodcastEpisode.getSeriesTitle(),
                                        firstMostRecentPodcastEpisode.getStationId(),
                                        result.size()),
                                PlayQueueType.AUTOPLAY,
                                true);

                        playQueue.setItems(playQueueEntries, playQueueContext);
                        playQueue.setCurrentItem(playableId);
                        playbackCallback.playPodcastItem(podcastId);
                    } else {
                        // We'll always fall back to a single item
                        playSinglePodcastItem(podcastId);
                    }
                }
            })
            .onException(new ServiceTask.OnException() {
                @Override
                public void onException(Exception e) {
                    // As with on-demand items, the failure is only logged if the single-item fetch
                    // fails too.
                    playSinglePodcastItem(podcastId);
                }
            })
            .start();
    }

    /**
     * Installs a SINGLE queue with one podcast entry. The fetch only supplies the series and
     * episode titles, and playback is requested whether or not it succeeds.
     */
    private void playSinglePodcastItem(final String podcastId) {
        ServiceTask<PodcastEpisode> buildQueueTask = podcastServices.createPodcastEpisodeTask(podcastId, taskQueue);

        buildQueueTask.doWhile(ServiceTask.alwaysTrue)
            .whenFinished(new ServiceTask.WhenFinished<PodcastEpisode>() {
                @Override
                public void whenFinished(PodcastEpisode result) {
                    // Unlike the on-demand single path, the last PlayQueueContextImpl argument
                    // here is true.
                    playQueue.setItem(
                            new PodcastPlayQueueEntry(podcastId, result.getSeriesTitle(), result.getEpisodeTitle()),
                            new PlayQueueContextImpl("", SerializableMessage.INSTANCE, PlayQueueType.SINGLE, true));

                    playbackCallback.playPodcastItem(podcastId);
                }
            })
            .onException(new ServiceTask.OnException() {
                @Override
                public void onException(Exception e) {
                    Logger.error(TAG, "Could not retrieve podcast item. Title and subtitle for queue could not be set.");
                    // The entry keeps the id but gets empty series and episode titles, so playback
                    // can still be requested.
                    playQueue.setItem(
                            new PodcastPlayQueueEntry(podcastId, "", ""),
                            new PlayQueueContextImpl("", SerializableMessage.INSTANCE, PlayQueueType.SINGLE, true));
                    playbackCallback.playPodcastItem(podcastId);
                }
            })
            .start();
    }

    /**
     * buildQueue chooses between the AUTOPLAY queue and a single-item queue. tlecId and
     * parentalGuidanceEnabled are used only when the queue is built.
     */
    public void createPlayQueueAndPlayOnDemand(
            final TlecId tlecId,
            final ProgrammeId programmeId,
            final ProgrammeVersionId playProgrammeVersionId,
            final boolean parentalGuidanceEnabled,
            final boolean buildQueue) {

        if (buildQueue) {
            buildPlayQueueForOnDemandItem(tlecId, programmeId, playProgrammeVersionId, parentalGuidanceEnabled);
        } else {
            createSingleItemPlayQueueAndPlayOnDemand(programmeId, playProgrammeVersionId);
        }

    }

    /**
     * Same as createPlayQueueAndPlayOnDemand with buildQueue false. No list is fetched and no
     * guidance check is made.
     */
    public void createSingleItemPlayQueueAndPlayOnDemand(final ProgrammeId programmeId, final ProgrammeVersionId playProgrammeVersionId) {
        playSingleOnDemandItem(programmeId, playProgrammeVersionId);
    }

    /**
     * This is the podcast version of createPlayQueueAndPlayOnDemand. The plain string id is used
     * both to fetch episodes and as the PlayableId.
     */
    public void createPlayQueueAndPlayPodcast(
            final String podcastId,
            final boolean buildQueue) {

        if (buildQueue) {
            buildPlayQueueForPodcastItem(podcastId);
        } else {
            playSinglePodcastItem(podcastId);
        }
    }
}
