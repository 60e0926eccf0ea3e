/*
 * Combines a programme-list task with a stations-list task into one task. One wrapper keeps only
 * programmes whose station is a national station. The other sets station titles on every programme
 * in the page. In both, the programme list loads first, and its finish callback then registers a
 * callback on the stations task and starts it. Exception and loop-condition settings go to both
 * inner tasks, while start only starts the programme task.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.programmestationstasks;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ProgrammeStationTitles;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationType;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.modelServices.NullWhenFinished;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;

@SuppressWarnings({ "CheckReturnValue", "ReturnValueIgnored" })
public final class StationsProgrammeListTaskWrapper {

    public static ServiceTask<Page<Programme>> wrapProgrammeListWithStationNamesTask(final ServiceTask<Page<Programme>> programmeListTask, final ServiceTask<StationsList> stationsListTask) {
        return new ProgrammeListStationNameTask(programmeListTask, stationsListTask);
    }

    public static ServiceTask<Page<Programme>> filterNonNationalProgrammesTask(ServiceTask<Page<Programme>> programmeListTask, ServiceTask<StationsList> stationsListTask) {
        return new FilterNonNationalStationProgrammesTask(programmeListTask, stationsListTask);
    }

    // Order is kept and each programme is added at most once, because the inner loop stops at the
    // first national match. Example: programmes on stations A (national), B (local) and C (absent
    // from the list) give just the A programme. A programme whose matching station is not national
    // keeps scanning the remaining stations. An empty page gives an empty list.
    private static List<Programme> filterNationalStationProgrammes(StationsList stationsList, Page<Programme> programmeList) {
        List<Programme> nationalStationProgrammes = new ArrayList<Programme>();

        for (Programme programme : programmeList.getModelList()) {
            for (Station station : stationsList) {
                if (station.isStation(programme.getStationId())) {
                    if (station.getStationType() == StationType.National) {
                        nationalStationProgrammes.add(programme);
                        break;
                    }
                }
            }
        }
        return nationalStationProgrammes;
    }

    private static class FilterNonNationalStationProgrammesTask implements ServiceTask<Page<Programme>> {

        private final ServiceTask<Page<Programme>> programmeListTask;
        private ServiceTask<StationsList> stationsListTask;
        private WhenFinished<Page<Programme>> whenFinished = NullWhenFinished.<Page<Programme>> getNullWhenFinished();

        public FilterNonNationalStationProgrammesTask(final ServiceTask<Page<Programme>> programmeListTask, final ServiceTask<StationsList> stationsListTask) {
            this.programmeListTask = programmeListTask;
            this.stationsListTask = stationsListTask;

            // The callback is set at construction and reads the whenFinished field when it runs,
            // so a caller's later whenFinished call still takes effect.
            programmeListTask.whenFinished(new WhenFinished<Page<Programme>>() {

                @Override
                public void whenFinished(final Page<Programme> programmeList) {
                    // The stations task is set up and started only after the programmes arrive, so
                    // the two loads run one after the other, not in parallel.
                    stationsListTask.whenFinished(new WhenFinished<StationsList>() {

                        @Override
                        public void whenFinished(StationsList stationsList) {
                            List<Programme> nationalStationProgrammes = filterNationalStationProgrammes(stationsList, programmeList);
                            Page<Programme> filteredProgrammeList = new Page<Programme>(nationalStationProgrammes);
                            // The total count comes from the unfiltered page. Example: a page of 3
                            // programmes with total 40, 2 of them national, gives a page of 2 that
                            // still reports 40.
                            filteredProgrammeList.setTotalCount(programmeList.getTotalCount());
                            whenFinished.whenFinished(filteredProgrammeList);
                        }
                    }).start();
                }
            });
        }

        @Override
        public ServiceTask<Page<Programme>> whenFinished(WhenFinished<Page<Programme>> whenFinished) {
            this.whenFinished = whenFinished;
            return this;
        }

        @Override
        public ServiceTask<Page<Programme>> onException(OnException exception) {
            // Both inner tasks get the handler because either load can fail.
            programmeListTask.onException(exception);
            stationsListTask.onException(exception);
            return this;
        }

        @Override
        public ServiceTask<Page<Programme>> doWhile(Condition condition) {
            // The condition goes to both tasks, so it applies to the stations load that runs later
            // as well.
            programmeListTask.doWhile(condition);
            stationsListTask.doWhile(condition);
            return this;
        }

        @Override
        public void start() {
            // The stations task is not started here; the programme task's finish callback starts
            // it.
            programmeListTask.start();
        }
    }

    private static class ProgrammeListStationNameTask implements ServiceTask<Page<Programme>> {

        private final ServiceTask<Page<Programme>> programmeListTask;
        private ServiceTask<StationsList> stationsListTask;

        private WhenFinished<Page<Programme>> whenFinished = NullWhenFinished.<Page<Programme>> getNullWhenFinished();

        public ProgrammeListStationNameTask(final ServiceTask<Page<Programme>> programmeListTask, final ServiceTask<StationsList> stationsListTask) {
            this.programmeListTask = programmeListTask;
            this.stationsListTask = stationsListTask;

            programmeListTask.whenFinished(new WhenFinished<Page<Programme>>() {

                @Override
                public void whenFinished(final Page<Programme> programmeList) {
                    stationsListTask.whenFinished(new WhenFinished<StationsList>() {

                        @Override
                        public void whenFinished(StationsList stationsList) {
                            // Titles are set in place on the same page object, which is then
                            // passed unchanged to the caller.
                            ProgrammeStationTitles.safeSetStationTitlesOnAllProgrammes(programmeList, stationsList);
                            whenFinished.whenFinished(programmeList);
                        }
                    }).start();
                }
            });
        }

        @Override
        public ServiceTask<Page<Programme>> whenFinished(WhenFinished<Page<Programme>> whenFinished) {
            this.whenFinished = whenFinished;
            return this;
        }

        @Override
        public ServiceTask<Page<Programme>> onException(OnException exception) {
            programmeListTask.onException(exception);
            stationsListTask.onException(exception);
            return this;
        }

        @Override
        public ServiceTask<Page<Programme>> doWhile(Condition condition) {
            // Both tasks get the condition, as in the filtering wrapper.
            programmeListTask.doWhile(condition);
            stationsListTask.doWhile(condition);
            return this;
        }

        @Override
        public void start() {
            // As in the filtering wrapper, the stations task starts from the programme task's
            // finish callback.
            programmeListTask.start();
        }
    }
}
