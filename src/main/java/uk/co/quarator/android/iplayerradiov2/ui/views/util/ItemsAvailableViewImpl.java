/*
 * Shows a count beside a label, both from an inflated layout. The count is formatted by
 * CountFormatter, and the label is either a plural resource picked by the count or text from the
 * caller.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

public final class ItemsAvailableViewImpl extends LinearLayout {

    private final TextView programmeCount;
    private final TextView programmesAvailable;

    public ItemsAvailableViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemsAvailableViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching the inflated layout to this view lets the two lookups below find its text
        // views.
        LayoutInflater.from(context).inflate(R.layout.m_programmes_available, this, true);
        programmeCount = (TextView) findViewById(R.id.programme_count);
        programmesAvailable = (TextView) findViewById(R.id.programmes_available);
    }


    public void setEpisodesAvailable(int number) {
        String formattedCount = CountFormatter.formatCount(getContext(), number);
        programmeCount.setText(formattedCount);
        // getQuantityText picks the plural form for the current locale. In English, 1 selects the
        // "one" form and 5 the "other" form.
        programmesAvailable.setText(getResources().getQuantityText(R.plurals.episodes_available, number));
    }

    /**
     * Formats the count as setEpisodesAvailable does, but the label is used as given and does not
     * vary with the number.
     */
    public void setAvailableText(int number, String availableText) {
        String formattedCount = CountFormatter.formatCount(getContext(), number);
        programmeCount.setText(formattedCount);
        programmesAvailable.setText(availableText);
    }
}
