/*
 * Relative layout that inflates a single day element and shows its date text in bold while the
 * view is selected, and in normal weight otherwise.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.station.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

public final class DayPickerItemView extends RelativeLayout {
    private static final String TAG = "DayPickerItemView";

    private TextView dateText;

    public DayPickerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayPickerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.m_horizontal_day_picker_element, this, true);
        dateText = (TextView) findViewById(R.id.day_date_text);
    }

    @Override
    public void setSelected(boolean selected) {
        // Calling super first keeps the view's own selected state, and any selected-state
        // drawable, in step with the text weight set below.
        super.setSelected(selected);

        if (selected) {
            dateText.setTypeface(null, android.graphics.Typeface.BOLD);
        } else {
            dateText.setTypeface(null, android.graphics.Typeface.NORMAL);
        }
    }

}
