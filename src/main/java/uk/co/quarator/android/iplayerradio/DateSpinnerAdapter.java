/*
 * Spinner adapter over one Date per day from a start date to an end date, inclusive. Each row
 * shows the yesterday, today or tomorrow string when the date is within a day of now, and
 * otherwise a formatted date with a longer content description. The closed spinner and its
 * dropdown share one getView that takes the row layout, and only dropdown rows can turn the
 * highlighted item pink.
 */
package uk.co.quarator.android.iplayerradio;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.util.Dates;

public class DateSpinnerAdapter extends BaseAdapter {
    @SuppressWarnings("unused")
    private static final String TAG = DateSpinnerAdapter.class.getCanonicalName();

    private Context mContext;
    private List<Date> mDates;

    private SimpleDateFormat mSimpleDateFormatter;
    private SimpleDateFormat mDescSimpleDateFormatter;

    private int mPink;
    private int mWhite;

    /**
     * -1 matches no position, so no row is highlighted until setHighlightedItem is called.
     */
    private int mHighlightedItemIndex = -1;

    /**
     * Leaves both formatters unset; the public constructor assigns them straight after this call,
     * before any row can be formatted.
     */
    private DateSpinnerAdapter(Context context, List<Date> dates) {
        super();
        mContext = context;
        mDates = dates;

        mPink = context.getResources().getColor(R.color.pink);
        mWhite = context.getResources().getColor(R.color.white);
    }

    public DateSpinnerAdapter(Context context, Date startDate, Date endDate) {
        this(context, createDatesArray(startDate, endDate));
        mSimpleDateFormatter = new SimpleDateFormat("EEEE d MMM");
        mDescSimpleDateFormatter = new SimpleDateFormat("EEEE d MMMM");
    }

    /**
     * Steps from the start time in whole-day increments while not past the end, so both ends are
     * included: a start and end two days apart give three dates, equal ones give one, and an end
     * before the start gives an empty list.
     */
    private static List<Date> createDatesArray(Date startDate, Date endDate) {
        ArrayList<Date> dates = new ArrayList<Date>();
        long time = startDate.getTime();
        long endTime = endDate.getTime();

        for (; time <= endTime; time += DateUtils.DAY_IN_MILLIS) {
            Date date = new Date(time);
            dates.add(date);
        }
        return dates;
    }

    @Override
    public int getCount() {
        return mDates.size();
    }

    @Override
    public Date getItem(int position) {
        return mDates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the date's millisecond time as the id, which differs for every item because items
        // are a day apart.
        return getItem(position).getTime();
    }

    private String formatDate(Date date) {
        return mSimpleDateFormatter.format(date);
    }

    private String formatContentDescDate(Date date) {
        return mDescSimpleDateFormatter.format(date);
    }

    /**
     * Reuses convertView when given, otherwise inflates rowLayoutResId; the same layout id also
     * decides whether highlighting can apply.
     */
    public View getView(int position, View convertView, ViewGroup parent, int rowLayoutResId) {

        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(rowLayoutResId, null);

        }

        Date date = mDates.get(position);

        // Relative names are worked out against the current time on every call, so labels follow
        // the clock without rebuilding the adapter.
        Date today = new Date();
        int dayOffset = Dates.getDayOffset(today, date);
        String relDayName = getRelativeDayName(dayOffset);

        TextView relativeDayView = (TextView) view.findViewById(R.id.relative_day_name);
        TextView dateView = (TextView) view.findViewById(R.id.date);

        // Exactly one of the two text views is made visible per row, which matters because a
        // recycled row may have shown either.
        if (relDayName != null) {
            relativeDayView.setVisibility(View.VISIBLE);
            dateView.setVisibility(View.GONE);

            relativeDayView.setText(relDayName);

            highlightTextIfSelected(position, rowLayoutResId, relativeDayView);
        } else {
            relativeDayView.setVisibility(View.GONE);
            dateView.setVisibility(View.VISIBLE);

            dateView.setText(formatDate(date));
            dateView.setContentDescription(formatContentDescDate(date));

            highlightTextIfSelected(position, rowLayoutResId, dateView);
        }

        return view;
    }

    private void highlightTextIfSelected(int position, int rowLayoutResId, TextView dateView) {
        if (position == mHighlightedItemIndex && rowLayoutResId == R.layout.date_picker_dropdown_row) {
            dateView.setTextColor(mPink);
        } else {
            dateView.setTextColor(mWhite);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, R.layout.date_picker_row);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent, R.layout.date_picker_dropdown_row);
    }

    /**
     * Returns null for any offset other than -1, 0 or 1, which makes getView fall back to the
     * formatted date.
     */
    private String getRelativeDayName(int offset) {
        String ret = null;
        switch (offset) {
            case -1: {
                ret = mContext.getResources().getString(R.string.yesterday);
                break;
            }
            case 0: {
                ret = mContext.getResources().getString(R.string.today);
                break;
            }
            case 1: {
                ret = mContext.getResources().getString(R.string.tomorrow);
                break;
            }
        }

        return ret;
    }

    /**
     * Returns the first position whose day offset from now is zero, or -1 when the range does not
     * contain today.
     */
    public int findTodayIndex() {
        int index = -1;
        Date today = new Date();
        for (int i = 0; i < getCount(); i++) {
            if (Dates.getDayOffset(today, getItem(i)) == 0) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setHighlightedItem(int position) {
        mHighlightedItemIndex = position;
    }

}
