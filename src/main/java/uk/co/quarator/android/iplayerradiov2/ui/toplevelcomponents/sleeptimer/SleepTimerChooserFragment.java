/*
 * A fragment that lists sleep timer options. In onCreate it loads minute values and labels from
 * two array resources, which are read by the same index. When the adapter reports a selection, the
 * minutes for that index become either a set-timer message with an absolute deadline or a cancel
 * message. The selection is then tracked and announced, and a SleepTimerChosenMessage is sent. The
 * two timer message types are defined here and also used by SleepTimerDialogFragment.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.sleeptimer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.accessibility.AccessibilityHelper;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SleepTimerChosenMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;

public final class SleepTimerChooserFragment extends BaseFragment implements SleepTimerAdapter.OnTimerSelectedListener {

    /**
     * Read at the same index as optionLabels, so both resource arrays need to cover every list
     * position.
     */
    private int[] minuteValues;
    private String[] optionLabels;
    private SleepTimerAnalytics analytics;

    public static SleepTimerChooserFragment newInstance() {
        return new SleepTimerChooserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sleep_timer_chooser_fragment, container, false);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Loaded in onCreate, which runs before onViewCreated builds the adapter from
        // optionLabels.
        minuteValues = loadMinuteValues();
        optionLabels = loadOptionLabels();
        analytics = new SleepTimerAnalytics(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        setupList(view);
    }

    private void setupList(View view) {
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(createAdapter());
    }

    private SleepTimerAdapter createAdapter() {
        return new SleepTimerAdapter(optionLabels, this);
    }

    private int[] loadMinuteValues() {
        return getActivity().getResources().getIntArray(R.array.sleep_timer_minutes);
    }

    private String[] loadOptionLabels() {
        return getActivity().getResources().getStringArray(R.array.sleep_timer_options);
    }

    /**
     * Positive minutes give a wall-clock deadline. Zero or negative minutes cancel the timer. For
     * example, 30 minutes gives now + 1,800,000 ms.
     */
    private BaseMessage createTimerMessage(int minutes) {
        if (minutes > 0) {
            final long timeMillis = System.currentTimeMillis() + minutesToMillis(minutes);
            return new SetSleepTimerMessage(timeMillis);
        } else {
            return new CancelSleepTimerMessage();
        }
    }

    @Override
    public void onTimerSelected(int index) {
        // The timer message goes first, then analytics and the accessibility announcement.
        // SleepTimerChosenMessage is sent last.
        handle(createTimerMessage(minuteValues[index]));
        analytics.trackOptionSelected(optionLabels[index]);
        showConfirmation(optionLabels[index]);
        handle(new SleepTimerChosenMessage());
    }

    private void showConfirmation(String optionLabel) {
        // The announcement is skipped when the fragment has no activity or no view.
        if (getActivity() != null && getView() != null) {
            String announcement = getString(R.string.sleep_timer_alert, optionLabel);
            AccessibilityHelper.announce(getView(), announcement);
        }
    }

    /**
     * The multiplication is done in int before the result is widened to long. It stays in range
     * only up to 35791 minutes; for example, 90 gives 5,400,000.
     */
    private int minutesToMillis(int minutes) {
        return minutes * 60 * 1000;
    }

    /**
     * Holds an absolute deadline based on System.currentTimeMillis(), not a duration.
     */
    public static class SetSleepTimerMessage extends BaseMessage {
        private final long timeMillis;

        public SetSleepTimerMessage(long timeMillis) {
            this.timeMillis = timeMillis;
        }

        public long getTimeMillis() {
            return timeMillis;
        }
    }

    /**
     * Carries no data. Its type alone means the timer is cancelled.
     */
    public static class CancelSleepTimerMessage extends BaseMessage {
    }
}
