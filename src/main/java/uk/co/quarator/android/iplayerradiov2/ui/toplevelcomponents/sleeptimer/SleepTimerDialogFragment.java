/*
 * Shows the sleep timer options in a dialog, with a title and a close button. Minute values and
 * labels come from the same two array resources as SleepTimerChooserFragment, and are read by the
 * same index. A selection sends that class's set or cancel message, then tracks and announces it.
 * The dialog then sends a DismissFullScreenOverlayMsg tagged with this fragment's tag, instead of
 * a chosen message. The close button sends only the dismissal message.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.sleeptimer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.accessibility.AccessibilityHelper;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DismissFullScreenOverlayMsg;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;

public final class SleepTimerDialogFragment extends BaseDialogFragment implements SleepTimerAdapter.OnTimerSelectedListener {

    /**
     * Read at the same index as optionLabels, and loaded in onCreate before the adapter is built
     * in onViewCreated.
     */
    private int[] minuteValues;
    private String[] optionLabels;
    private SleepTimerAnalytics analytics;

    public static SleepTimerDialogFragment newInstance() {
        return new SleepTimerDialogFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sleep_timer_chooser_dialog_fragment, container, false);
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
        minuteValues = loadMinuteValues();
        optionLabels = loadOptionLabels();
        analytics = new SleepTimerAnalytics(getActivity());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedState) {
        super.onViewCreated(view, savedState);
        // The list, title and close button are all set up from the same inflated view. A layout
        // without the title or close ids makes the matching step throw.
        setupRecyclerView(view);
        setupTitle(view);
        setupCloseButton(view);
    }

    private void setupRecyclerView(final View view) {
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
     * Follows the same rules as the chooser fragment: positive minutes set a deadline of now plus
     * the duration, and anything else cancels the timer.
     */
    private BaseMessage createTimerMessage(final int minutes) {
        if (minutes > 0) {
            final long timeMillis = System.currentTimeMillis() + minutesToMillis(minutes);
            return new SleepTimerChooserFragment.SetSleepTimerMessage(timeMillis);
        } else {
            return new SleepTimerChooserFragment.CancelSleepTimerMessage();
        }
    }

    @Override
    public void onTimerSelected(final int index) {
        // The timer message goes first, then tracking and the announcement, and the dismissal is
        // sent last.
        handle(createTimerMessage(minuteValues[index]));
        analytics.trackOptionSelected(optionLabels[index]);
        showConfirmation(optionLabels[index]);
        // The message carries this fragment's tag, as returned by getTag().
        handle(new DismissFullScreenOverlayMsg(getTag()));
    }

    private void showConfirmation(final String optionLabel) {
        // The announcement is skipped when the fragment has no activity or no view.
        if (getActivity() != null && getView() != null) {
            final String announcement = getString(R.string.sleep_timer_alert, optionLabel);
            AccessibilityHelper.announce(getView(), announcement);
        }
    }

    private void setupTitle(final View view) {
        // The title view id comes from com.cytavex.hss.R, so the dialog layout must contain a
        // view with that id.
        final TextView titleText = (TextView) view.findViewById(com.cytavex.hss.R.id.title);
        titleText.setText(view.getContext().getString(R.string.sleep_timer_chooser_fragment_title));
    }

    private void setupCloseButton(final View view) {
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Closing only dismisses the dialog. The timer is neither set nor cancelled.
                SleepTimerDialogFragment.this.handle(new DismissFullScreenOverlayMsg(getTag()));
            }
        });
    }

    /**
     * The multiplication is done in int, as in the chooser fragment. For example, 15 minutes gives
     * 900,000 ms, and values stay in range only up to 35791 minutes.
     */
    private int minutesToMillis(final int minutes) {
        return minutes * 60 * 1000;
    }

}
