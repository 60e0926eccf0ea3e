package uk.co.quarator.android.iplayerradio.dataaccess.reminders;

import uk.co.quarator.android.iplayerradio.model.Reminder;

/**
 * Class for encapsulating the Clause and arguments that we use to identify a reminder in the database.
 *
 */
public class IdentityClause {

	private final String mClause;
	private final String[] mArgs;
	
	/**
	 * Construct IdentityClause from a Reminder
	 * 
	 * @param reminder
	 */
	public IdentityClause(Reminder reminder) {
		// Clause and args are built in the same order (pid, station id, date) so each ? binds to
		// its value. Reordering one without the other breaks every lookup.
		mClause = getIdStationAndDateColumnNamesSelection();
		mArgs = getIdStationAndDateSelectionArgs(reminder);
	}
	
	public String getClause() {
		return mClause;
	}
	
	public String[] getArgs() {
		return mArgs;
	}

	/**
	 * Gets 'where-clause-style' selection arguments that identify a reminder uniquely.
	 * 
	 */
	private String[] getIdStationAndDateSelectionArgs(Reminder reminder) {
		String reminderDateString = getReminderDateDbString(reminder);
		// For example, pid "p1", station "s1" and a date at 1000 ms give {"p1", "s1", "1000"}.
		return new String[]{reminder.getPid(), reminder.getStationId(), reminderDateString};
	}
	
	/** 
	 * Gets 'where-clause-style' column names for Pid, StationId and Date
	 */
	private String getIdStationAndDateColumnNamesSelection() {
		StringBuilder selection = new StringBuilder();
		appendClauseWithAnd(selection, RemindersSQLiteHelper.PID_COLUMN_NAME);
		appendClauseWithAnd(selection, RemindersSQLiteHelper.STATION_ID_COLUMN_NAME);
		// The last field gets no trailing AND, giving "pid=? AND station_id=? AND date=?".
		appendClause(selection, RemindersSQLiteHelper.DATE_COLUMN_NAME);
		return selection.toString();
	}
	
	/**
	 * Appends a database field to a string as the start of a 'where-clause-style' AND clause.
	 * e.g. if you pass PID_COLUMN_NAME to this method, it will modify the passed StringBuilder,
	 * to contain "pid=?"    
	 * @param stringBuilder
	 * @param fieldName
	 */
	private void appendClause(StringBuilder stringBuilder, String fieldName) {
		stringBuilder.append(fieldName).append("=?");
	}
	
	/**
	 * Appends a database field to a string as an AND clause.
	 * e.g. if you pass PID_COLUMN_NAME to this method, the passed StringBuilder, will be modified,
	 * to contain "pid=? AND " ready for the next field
	 * 
	 * @param stringBuilder
	 * @param fieldName
	 */
	private void appendClauseWithAnd(StringBuilder stringBuilder, String fieldName) {
		appendClause(stringBuilder, fieldName);
		stringBuilder.append(" AND ");
	}
	
	/**
	 * Gets the Reminder date in the format it is presented for Reminder DB operations
	 * @param reminder
	 * @return date
	 */
	private String getReminderDateDbString(Reminder reminder) {
		// Epoch milliseconds as text, matching the integer that setReminder stores in the date
		// column.
		return Long.toString(reminder.getDate().getTime());
	}
}
