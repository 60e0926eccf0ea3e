/*
 * Turns playback events into analytics calls on a StatsReporter, through a queue of commands that
 * run in the order they arrive. Each public method wraps its arguments in a command, and the queue
 * runs it at once unless a programme or station selection has blocked the queue. A selection
 * blocks it while a service task on the TaskQueue fetches the details. When that task finishes,
 * the details are reported first and the held commands then run; when it fails, held commands up
 * to the next selection are dropped. Commands share currentId, positionSeconds and the state
 * flags, and any command carrying a stream id does nothing unless that id equals currentId.
 */
package uk.co.quarator.android.iplayerradiov2.playback.cache;

import java.util.LinkedList;
import java.util.Queue;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class PlaybackController {
    private static final String TAG = "a";

    /**
     * Unit of work held by CommandQueue; execute runs either inside enqueue or later, when the
     * queue drains.
     */
    public interface Command {
        void execute();
    }

    // Commands that select a new programme or station; the queue resumes at these after a failed lookup.
    public interface BarrierCommand extends Command {

    }

    /**
     * Runs or holds every command; the selection commands block it and their service tasks unblock
     * or drain it.
     */
    private final CommandQueue commandQueue;
    private final StatsReporter player;
    /**
     * Passed to each service task that the selection commands create.
     */
    private TaskQueue taskQueue;
    /**
     * Preload held back until a progress update reports a buffer position of zero or more; only
     * the latest one set is kept.
     */
    private PreloadCommand pendingPreload =  null;
    /**
     * Id of the programme or station selected last; only the selection commands set it and clear
     * nulls it, and stream commands with any other id are ignored.
     */
    private String currentId;
    /**
     * Position in whole seconds from the last matching progress update, reset to 0 on programme
     * selection; end, stop, seek and resume reports use it.
     */
    private int positionSeconds;
    /**
     * True after a programme is selected and false after a station is selected; it decides between
     * pause and resume reports and whether real buffer positions are sent.
     */
    private boolean isPlaying;
    /**
     * Set only by the pause branch of ResumeCommand; preload, end, error, station selection and
     * selection of a different programme clear it.
     */
    private boolean isPaused;
    /**
     * If a different stream is selected while this or isPaused is true, a resume is reported for
     * the old stream first.
     */
    private boolean isPreloaded;
    /**
     * Set by EndCommand; resume commands are ignored while it holds, until the next selection
     * clears it.
     */
    private boolean isEnded;

    private final CacheChecker cacheChecker;
    private final ProgrammeServices programmeServices;
    private final StationsServices stationsServices;

    /**
     * Asked once per programme selection, at enqueue time, with the programme id string.
     */
    public interface CacheChecker {
        boolean isCached(String id);
    }

    /**
     * Both service objects are fetched from ModelServices once, here.
     */
    public PlaybackController(StatsReporter player, ModelServices modelServices, TaskQueue taskQueue, CacheChecker cacheChecker) {
        this.taskQueue = taskQueue;
        this.player = player;
        this.cacheChecker = cacheChecker;
        this.programmeServices = modelServices.getProgrammeServices();
        this.stationsServices = modelServices.getStationsServices();
        this.commandQueue = new CommandQueue();
    }

    /**
     * Position and buffer position are in milliseconds, since the commands divide them by 1000. A
     * buffer position of zero or more also releases the pending preload, so it is queued right
     * behind this progress command.
     */
    public void updateProgress(String streamId, int position, int bufferPosition) {
        commandQueue.enqueue(new PositionCommand(streamId, position, bufferPosition));
        if (bufferPosition >= 0) {
            flushPendingPreload();
        }
    }

    /**
     * The field is cleared after queuing so the same preload is never queued twice.
     */
    private void flushPendingPreload() {
        PreloadCommand preload = pendingPreload;
        if (preload != null) {
            commandQueue.enqueue(preload);
            pendingPreload = null;
        }
    }

    private int getPositionSeconds() {
        return positionSeconds;
    }

    public void queuePlayStream(String streamId, int seekTo, String playQueueType, String containerType, boolean autoPlay, boolean inCar) {
        commandQueue.enqueue(new PlayStreamCommand(streamId, seekTo, playQueueType, containerType, autoPlay, inCar));
    }

    /**
     * Replaces any preload already waiting; nothing is queued until updateProgress sees a
     * non-negative buffer position.
     */
    public void setPendingPreload(String streamId, int seekTo, String playQueueType, String containerType, boolean autoPlay, boolean inCar) {
        pendingPreload = new PreloadCommand(streamId, seekTo, playQueueType, containerType, autoPlay, inCar);
    }

    public void queueResume(String streamId) {
        commandQueue.enqueue(new ResumeCommand(streamId));
    }

    public void queueEnd(String streamId) {
        commandQueue.enqueue(new EndCommand(streamId));
    }

    public void queueSeek(int range) {
        commandQueue.enqueue(new SeekCommand(range));
    }

    public void queueStop() {
        commandQueue.enqueue(new StopCommand());
    }

    public void queueError(String streamId, Exception exception) {
        commandQueue.enqueue(new ErrorCommand(streamId, exception));
    }

    public void queueSelectStation(StationId stationId) {
        commandQueue.enqueue(new SelectStationCommand(stationId));
    }

    /**
     * The cache state is read now, not when the command finally runs behind any held commands.
     */
    public void queueSelectProgramme(ProgrammeId programmeId, ProgrammeVersionId programmeVersionId) {
        boolean cached = cacheChecker.isCached(programmeId.stringValue());
        commandQueue.enqueue(new SelectProgrammeCommand(programmeId, programmeVersionId, cached));
    }

    /**
     * The programme id is sent as both the first and the third argument, and the not-a-clip flag
     * twice. The stop report is skipped only when isPaused is set, which after selection happens
     * only when the same programme was selected again while paused.
     */
    private void reportProgrammeDetails(Programme programme, ProgrammeVersionId programmeVersionId, boolean isCached) {
        boolean b = !programme.isClip();
        player.trackStreamDetails(programme.getId().stringValue(), programmeVersionId.stringValue(), programme.getId().stringValue(),
                true, true, b, isCached, b, programme.getPlayVersionDuration());
        if (!isPaused) {
            player.trackStop();
        }
    }

    /**
     * Sends the station's outlet id in place of a programme id, with no version and zero duration,
     * then a stop report. If the station is missing from the list, only a warning is logged and
     * neither report is sent.
     */
    private void reportStationDetails(StationId stationId, StationsList stationsList) {
        try {
            Station station = stationsList.getStation(stationId);
            player.trackStreamDetails(null, null, station.getOutletId().stringValue(), false, true, true, false, true, 0L);
            player.trackStop();
        } catch (StationsList.StationNotFoundException e) {
            Logger.warn(TAG, "Station not in stations list");
        }
    }

    /**
     * Drops queued commands and forgets the current stream, so nothing more is reported for it.
     */
    public void clear() {
        // This also sets blocked to false, so commands enqueued from now on run immediately.
        commandQueue.clear();
        pendingPreload = null;
        // With currentId null, every stream command is ignored until the next selection.
        currentId = null;
    }

    /**
     * Integer division truncates toward zero, e.g. 65500 ms gives 65 and -500 ms gives 0.
     */
    private int toSeconds(int milliseconds) {
        return milliseconds / 1000;
    }

    /**
     * Holds commands only while blocked; otherwise each one runs inside enqueue on the caller's
     * thread. Because a selection command blocks the queue from inside execute, commands enqueued
     * after it are held until its service task calls unblock or drainUntilBarrier.
     */
    private class CommandQueue {
        private boolean blocked = false;
        private Queue<Command> queue = new LinkedList<Command>();

        public void enqueue(Command command) {
            if (blocked) {
                queue.add(command);
            } else {
                command.execute();
            }
        }

        public void block() {
            blocked = true;
        }

        public void clear() {
            queue.clear();
            blocked = false;
        }

        public void unblock() {
            blocked = false;
            drain();
        }

        /**
         * Blocked is rechecked before each command because a drained selection command blocks the
         * queue again. Example: with a position, a programme selection and a seek queued, the
         * position runs, the selection blocks, and the seek stays queued until the new lookup
         * finishes.
         */
        private void drain() {
            while (!queue.isEmpty() && !blocked) {
                queue.poll().execute();
            }
        }

        // Drops queued commands up to the next barrier command, which is then run.
        public void drainUntilBarrier() {
            // Commands before the barrier are discarded without running. If no barrier is queued,
            // the queue ends empty and unblocked; a barrier that is found usually blocks the queue
            // again for its own lookup.
            blocked = false;
            while (!queue.isEmpty() && !blocked) {
                Command command = queue.poll();
                if (command instanceof BarrierCommand) {
                    command.execute();
                    break;
                }
            }
        }
    }

    /**
     * Reports the stream and then a seek to its start offset, only for the current stream.
     */
    private class PlayStreamCommand implements Command {
        private String streamId;
        private int seekTo;
        private String playQueueType;
        private String containerType;
        private boolean autoPlay;
        private boolean inCar;

        public PlayStreamCommand(String streamId, int seekTo, String playQueueType, String containerType, boolean autoPlay, boolean inCar) {
            this.streamId = streamId;
            this.seekTo = seekTo;
            this.playQueueType = playQueueType;
            this.containerType = containerType;
            this.autoPlay = autoPlay;
            this.inCar = inCar;
        }

        @Override
        public void execute() {
            if (streamId != null && streamId.equals(currentId)) {
                player.trackStream(seekTo, playQueueType, containerType, autoPlay, inCar);
                player.trackSeek(seekTo);
            }
        }
    }

    /**
     * Like PlayStreamCommand but with no seek report; it also marks the stream preloaded and not
     * paused.
     */
    private class PreloadCommand implements Command {
        private String streamId;
        private int seekTo;
        private String playQueueType;
        private String containerType;
        private boolean autoPlay;
        private boolean inCar;

        public PreloadCommand(String streamId, int seekTo, String playQueueType, String containerType, boolean autoPlay, boolean inCar) {
            this.streamId = streamId;
            this.seekTo = seekTo;
            this.playQueueType = playQueueType;
            this.containerType = containerType;
            this.autoPlay = autoPlay;
            this.inCar = inCar;
        }

        @Override
        public void execute() {
            if (streamId != null && streamId.equals(currentId)) {
                player.trackStream(seekTo, playQueueType, containerType, autoPlay, inCar);
                isPreloaded = true;
                isPaused = false;
            }
        }
    }

    /**
     * Acts as a toggle keyed on isPlaying: for a selected programme it reports a pause and sets
     * isPaused, and for a selected station it reports a resume. It does nothing after an end
     * report until the next selection.
     */
    private class ResumeCommand implements Command {
        private String streamId;

        public ResumeCommand(String streamId) {
            this.streamId = streamId;
        }

        @Override
        public void execute() {
            if (!isEnded && streamId != null && streamId.equals(currentId)) {
                if (isPlaying) {
                    player.trackPause(positionSeconds);
                    isPaused = true;
                } else {
                    player.trackResume(positionSeconds);
                }
                isPreloaded = false;
            }
        }
    }

    private class EndCommand implements Command {
        private String streamId;

        public EndCommand(String streamId) {
            this.streamId = streamId;
        }

        @Override
        public void execute() {
            if (streamId != null && streamId.equals(currentId)) {
                isPaused = false;
                isEnded = true;
                isPreloaded = false;
                player.trackEnd(getPositionSeconds());
            }
        }
    }

    /**
     * Carries no stream id, so it reports for whatever is current; range is in milliseconds and
     * the position is the last one stored.
     */
    private class SeekCommand implements Command {
        private int range;

        public SeekCommand(int range) {
            this.range = range;
        }

        @Override
        public void execute() {
            player.trackRange(getPositionSeconds(), toSeconds(range));
        }
    }

    /**
     * Reports an end at the last position without checking the stream id or setting isEnded.
     */
    private class StopCommand implements Command {
        @Override
        public void execute() {
            player.trackEnd(getPositionSeconds());
        }
    }

    /**
     * Clearing the flags means a later selection of another stream reports no resume for this one.
     */
    private class ErrorCommand implements Command {
        private final String streamId;
        private final Exception exception;

        public ErrorCommand(String streamId, Exception exception) {
            this.streamId = streamId;
            this.exception = exception;
        }

        @Override
        public void execute() {
            if (streamId != null && streamId.equals(currentId)) {
                isPaused = false;
                isPreloaded = false;
                player.trackError(exception);
            }
        }
    }

    /**
     * Example: position 65500 and buffer 90000 on a selected programme store 65 and report a
     * buffer of 90; on a station the buffer is always reported as 0.
     */
    private class PositionCommand implements Command {
        private String streamId;
        private int position;
        private int bufferPosition;

        public PositionCommand(String streamId, int position, int bufferPosition) {
            this.streamId = streamId;
            this.position = position;
            this.bufferPosition = bufferPosition;
        }

        @Override
        public void execute() {
            if (streamId != null && streamId.equals(currentId)) {
                positionSeconds = toSeconds(position);

                if (isPlaying) {
                    player.trackBuffer(toSeconds(bufferPosition));
                } else {
                    player.trackBuffer(0);
                }
            }
        }
    }

    private class SelectProgrammeCommand implements BarrierCommand {
        private ProgrammeVersionId versionId;
        private ProgrammeId programmeId;
        private boolean isCached;

        public SelectProgrammeCommand(ProgrammeId programmeId, ProgrammeVersionId programmeVersionId, boolean isCached) {
            versionId = programmeVersionId;
            this.programmeId = programmeId;
            this.isCached = isCached;
        }

        @Override
        public void execute() {
            isPlaying = true;
            isEnded = false;
            // The old id decides whether the previous stream still needs a resume report.
            String oldId = currentId;
            currentId = programmeId.stringValue();

            // This must come before positionSeconds is reset below, since the report uses the old
            // stream's position.
            if (oldId != null && !oldId.equals(currentId) && (isPreloaded || isPaused)) {
                player.trackResume(getPositionSeconds());
            }

            // Selecting the same programme again keeps its paused state.
            if (!programmeId.stringValue().equals(oldId)) {
                isPaused = false;
            }

            isPreloaded = false;
            positionSeconds = 0;
            // Blocks before starting the lookup, so commands arriving meanwhile wait until the
            // programme details are reported.
            commandQueue.block();

            final ServiceTask<Programme> task = programmeServices.createProgrammeTask(programmeId, taskQueue);

            task.onException(new ServiceTask.OnException() {
                @Override
                public void onException(Exception e) {
                    // On failure, commands held for this selection are dropped and the queue
                    // resumes at the next selection.
                    commandQueue.drainUntilBarrier();
                }
            });

            task.doWhile(new ServiceTask.Condition() {
                @Override
                public boolean isTrue() {
                    return true;
                }
            });

            task.whenFinished(new ServiceTask.WhenFinished() {
                @Override
                public void whenFinished(Object result) {
                    handleProgramme((Programme) result);
                }

                public void handleProgramme(Programme programme) {
                    // Details are reported before unblocking, so reports from held commands come
                    // after them.
                    reportProgrammeDetails(programme, versionId, isCached);
                    commandQueue.unblock();
                }
            }).start();
        }
    }

    /**
     * Same flow as SelectProgrammeCommand, but it looks up the whole stations list; unlike it,
     * isPaused is always cleared and positionSeconds keeps its previous value.
     */
    private class SelectStationCommand implements BarrierCommand {
        private StationId stationId;

        public SelectStationCommand(StationId stationId) {
            this.stationId = stationId;
        }

        @Override
        public void execute() {
            isPlaying = false;
            String oldId = currentId;
            currentId = stationId.stringValue();
            isEnded = false;

            // Runs before isPaused is cleared below, so a paused old stream still gets its resume
            // report.
            if (oldId != null && !oldId.equals(currentId) && (isPreloaded || isPaused)) {
                player.trackResume(getPositionSeconds());
            }

            isPaused = false;
            isPreloaded = false;
            commandQueue.block();

            final ServiceTask<StationsList> task = stationsServices.createStationsTask(taskQueue);

            task.onException(new ServiceTask.OnException() {
                @Override
                public void onException(Exception e) {
                    commandQueue.drainUntilBarrier();
                }
            });

            task.doWhile(new ServiceTask.Condition() {
                @Override
                public boolean isTrue() {
                    return true;
                }
            });

            task.whenFinished(new ServiceTask.WhenFinished() {
                @Override
                public void whenFinished(Object result) {
                    handleStations((StationsList) result);
                }

                public void handleStations(StationsList stations) {
                    reportStationDetails(stationId, stations);
                    commandQueue.unblock();
                }
            }).start();
        }
    }
}
