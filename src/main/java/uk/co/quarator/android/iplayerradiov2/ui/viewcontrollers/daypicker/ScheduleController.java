/*
 * Coordinates a station's day schedule screen: a day picker, a broadcast carousel, and loading,
 * empty and error states shown in a DayScheduleView. Picking a new day or changing station clears
 * the cached BroadcastsList and enqueues a schedule load for the current station and selectedDate.
 * The result goes to the carousel, which then scrolls to the current time of day on the selected
 * day. bindView has to run before a load can show anything, because results, errors and state
 * changes all cast getView. The station, broadcasts and selected date are carried across through
 * getState and restoreState.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.daypicker;

import java.util.Calendar;
import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.BroadcastsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DayChangedMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.RetryMsg;
import uk.co.quarator.android.iplayerradiov2.ui.e.dayschedule.DayScheduleView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.CellBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.error.FailedToLoadController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.util.DayKey;

public final class ScheduleController extends BaseViewController {

    private static final String TAG = "d";

    private ScheduleObserver listener;
    private String stationId = null;
    private BroadcastsList broadcasts;
    private DayPickerController dayPicker;
    private CarouselController carousel;
    /**
     * Starts as the current instant, set in initDayPicker; after a pick it holds the picked
     * DayKey's millis, and pending loads compare against it.
     */
    public Date selectedDate;

    private final ModelServices modelServices;
    private final TaskQueue executor;
    private final MessageHandler messageBus;


    public ScheduleController(final Dependencies dependencies,
            final MessageHandler messageBus,
            final CellBinder<Broadcast> binder) {

        super(dependencies);
        this.modelServices = dependencies.getModelServices();
        this.executor = dependencies.getConfigProvider();
        this.messageBus = messageBus;

        // Both child controllers are created here but only get their views in bindView.
        initCarousel(dependencies, binder);
        initDayPicker(dependencies);
    }

    private void initDayPicker(final Dependencies dependencies) {
        selectedDate = Calendar.getInstance().getTime();
        dayPicker = new DayPickerController(dependencies);
        dayPicker.setListener(new DayPickerController.OnDaySelectedListener() {
            @Override
            public void onDaySelected(final DayKey dayKey) {
                ScheduleController.this.onDaySelected(dayKey);
            }
        });

    }

    private void initCarousel(final Dependencies dependencies, final CellBinder<Broadcast> binder){
        carousel = new CarouselController(dependencies, binder, messageBus);
        carousel.setObserver(new ScheduleObserver() {
        });
    }

    public void setStationId(final String stationId) {
        // Only an actual change reloads, and only while a view is attached.
        if (!stationId.equals(this.stationId)) {
            this.stationId = stationId;

            if (hasView()) {
                reloadSchedule();
            }
        }
    }

    private void loadSchedule() {
        // Station and date are captured now so the validity check can tell whether the selection
        // changed while the task ran.
        final String requestedStationId = stationId;
        final Date requestedDate = selectedDate;

        // The task comes from the broadcasts service for this station and date; its listeners and
        // validity check are set before it is enqueued.
        final uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<BroadcastsList> task = modelServices
                .getBroadcastsServices()
                .createScheduleTask(new StationId(stationId),
                        selectedDate);

        task.setOnModelLoadedListener(new ModelLoadedListener<BroadcastsList>() {
            @Override
            public void onModelLoaded(final BroadcastsList model) {
                onScheduleLoaded(model);
            }
        });

        task.setOnErrorListener(new ErrorListener() {
            @Override
            public void onError(final BaseDataException exception) {
                ((DayScheduleView) getView()).showError();
            }
        });

        task.setValidityChecker(new ValidityCheck() {
            @Override
            public boolean isValid() {
                // A result is accepted only if the view is still there and neither the date nor
                // the station has changed; for example, picking another day mid-load makes the
                // older result invalid.
                return hasView() &&
                        requestedDate.equals(selectedDate) &&
                        requestedStationId != null &&
                        requestedStationId.equals(stationId);
            }
        });

        task.enqueue(executor);
    }

    @Override
    public void onViewInflated(final Object view) {
        bindView((DayScheduleView) view);
    }

    public void bindView(final DayScheduleView view) {
        super.onViewInflated(view);

        dayPicker.bindView(view.getDayPickerView());
        dayPicker.setInitialDate(selectedDate);

        carousel.bindView(view.getCarouselView());

        // Cached broadcasts, such as those from restoreState, are shown directly; otherwise a
        // fresh load starts.
        if (broadcasts != null) {
            updateBroadcastsView();
        } else {
            reloadSchedule();
        }

        ((DayScheduleView) getView()).setOnRetryClickListener(new FailedToLoadView.RetryListener() {
            @Override
            public void onRetry() {
                if (hasView()) {
                    // Retry only acts while a view is attached; it reloads and then posts RetryMsg
                    // on the bus.
                    reloadSchedule();
                    messageBus.handle(new RetryMsg());
                }
            }
        });
        new FailedToLoadController(messageBus).bindView(view.getFailedToLoadView());

        // (The schedule views' state names: showDayPicker brings the day picker back fully shown,
        // showNoProgrammes fades in the no-programmes view and hideNoProgrammes hides it; showLoading shows
        // the spinner, showContent the carousel and showError the failed view.)
        ((DayScheduleView) getView()).showDayPicker();
    }

    private void reloadSchedule() {
        // Clearing first means a later bindView reloads instead of reusing the old list; with no
        // station set, nothing is requested and no spinner is shown.
        broadcasts = null;
        if (stationId != null) {
            if (hasView()) {
                ((DayScheduleView) getView()).showLoading();
            }
            loadSchedule();
        }
    }

    private void onScheduleLoaded(final BroadcastsList broadcasts) {
        this.broadcasts = broadcasts;
        updateBroadcastsView();
        // The carousel is scrolled only after it has the new list, since scrollToDate searches
        // that list.
        carousel.scrollToDate(adjustedSelectedDate());
        ((DayScheduleView) getView()).showContent();
    }

    private void updateBroadcastsView() {
        // A null or empty list shows the no-programmes view, and the carousel receives the list
        // either way.
        if (broadcasts == null || broadcasts.getBroadcastsCount() == 0) {
            ((DayScheduleView) getView()).showNoProgrammes();
        } else {
            ((DayScheduleView) getView()).hideNoProgrammes();
        }

        carousel.setBroadcasts(broadcasts);
    }

    // The selected day at the current time of day
    private Date adjustedSelectedDate() {
        Date now = new Date();
        DayKey selectedDay = new DayKey(selectedDate.getTime());
        DayKey today = new DayKey(now.getTime());
        // Keeps the time of day: if now is today's key millis plus 14h30m, the result is the
        // selected key's millis plus 14h30m.
        long differenceToday = now.getTime() - today.toMillis();
        long timePastTargetDayStart = selectedDay.toMillis() + differenceToday;
        now.setTime(timePastTargetDayStart);
        return now;
    }


    public void setListener(final ScheduleObserver observer) {
        listener = observer;
    }

    private void onDaySelected(final DayKey dayKey) {
        // selectedDate becomes the key's millis, so picking the same day again matches and is
        // ignored.
        final Date dayDate = new Date(dayKey.toMillis());

        if (!dayDate.equals(selectedDate)) {
              selectedDate = dayDate;
              reloadSchedule();

            // The reload is started first, so both messages go out after selectedDate already
            // holds the new day.
            messageBus.handle(new SelectedDateMessage(selectedDate));
            messageBus.handle(new DayChangedMessage());
        }
    }

    public void refreshView(final boolean forceReload) {
        // Only re-shows the day picker; no schedule is reloaded here.
        if (hasView()) {
            ((DayScheduleView) getView()).showDayPicker();
        }
    }

    @Override
    public void restoreState(final Object savedState) {
        if (savedState != null) {
            final SavedState state = (SavedState) savedState;
            this.stationId = state.stationId;
            this.broadcasts = state.broadcasts;
            this.selectedDate = state.selectedDate;

            // Without a view, the restored list waits for bindView, which shows it instead of
            // loading.
            if (broadcasts != null && hasView()) {
                updateBroadcastsView();
            }
        }
    }

    @Override
    public Object getState() {
        // The snapshot shares the same list and Date objects rather than copying them.
        return new SavedState(this);
    }

    public void onPlayableUpdated(final PlayableId playableId) {
        carousel.onPlayableUpdated(playableId);
    }

    /**
     * Holds the three fields that getState captures and restoreState reads back.
     */
    private static class SavedState {
        public String stationId;
        public BroadcastsList broadcasts;
        public Date selectedDate;

        public SavedState(final ScheduleController controller) {
            stationId = controller.stationId;
            broadcasts = controller.broadcasts;
            selectedDate = controller.selectedDate;
        }
    }
}
