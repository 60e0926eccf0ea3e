/*
 * Shows the stored reminders as a list and opens an episode screen when a row is tapped.
 * onCreateView only inflates the layout. Each onResume posts a task that reads the reminders
 * through getRemindersFromDatabase and hands them to showReminders. showReminders toggles the
 * empty message, binds a fresh adapter with its click handler and hides the spinner.
 */
package uk.co.quarator.android.iplayerradio.alarmClock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.reminders.RemindersDataSource;
import uk.co.quarator.android.iplayerradio.episodeActivity.EpisodeActivity;
import uk.co.quarator.android.iplayerradio.model.Reminder;

public class RemindersFragment extends Fragment {
	
	public static final String TAG = RemindersFragment.class.getName();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		// add screen to show list.
		View view = inflater.inflate(R.layout.reminders_fragment, container, false);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The Handler is created on the main thread, so the runnable runs after onResume returns,
		// still on the main thread; the read is deferred, not moved to another thread.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<Reminder> reminders = getRemindersFromDatabase(getActivity());
				showReminders(reminders);
			}
		});
	}
	
	private void showReminders(List<Reminder> reminders) {
		// showReminders is only reached from the runnable posted in onResume, by which point
		// onCreateView has built this view.
		View rootView = getView();

		// Show the "no reminders" message only when the list is empty.
		rootView.findViewById(R.id.no_reminders_set).setVisibility(reminders.size() == 0 ? View.VISIBLE : View.GONE);
		
		// A new adapter is built on every resume, so returning from another screen shows the
		// current database contents.
		final ReminderListAdapter reminderListAdapter = new ReminderListAdapter(reminders);
		ListView remindersList = (ListView)rootView.findViewById(R.id.reminders_list);
		remindersList.setAdapter(reminderListAdapter);
		remindersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Reminder reminder = reminderListAdapter.getItem(position);
				Intent intent = new Intent(view.getContext(), EpisodeActivity.class);
				// The extras are keyed by plain strings, so renaming a key here means renaming it
				// wherever the episode screen reads it.
				intent.putExtra("stationId", reminder.getStationId());
				intent.putExtra("episodeId", reminder.getPid());
				intent.putExtra("episodeTitle", reminder.getTitle());
				intent.putExtra("coming_up_date", reminder.getDate());
				startActivity(intent);
			}
		});

		// Hide the spinner.
		rootView.findViewById(R.id.reminders_spinner).setVisibility(View.GONE);

	}

	/**
	 * Gets the reminders from the database.
	 * @param context
	 * @return The list of reminders.
     */
	private List<Reminder> getRemindersFromDatabase(Context context) {
		RemindersDataSource remindersDataSource = new RemindersDataSource(context);
		// The source must be opened before getReminders and is closed straight after; the returned
		// list is used after the close.
		remindersDataSource.open();
		List<Reminder> reminders = remindersDataSource.getReminders();
		remindersDataSource.close();
		return reminders;
	}

}
