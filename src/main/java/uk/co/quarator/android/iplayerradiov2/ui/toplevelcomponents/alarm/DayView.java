/*
 * A custom day button used on the alarm settings screen. It inflates its own layout and sets its
 * label from a styled attribute. Its selected state is mirrored onto the label and onto a
 * highlight view. Click listeners are wrapped so that each click also announces the day and its
 * selection state through AccessibilityHelper.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.styles.Attrs;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.accessibility.AccessibilityHelper;

public final class DayView extends RelativeLayout {

    private TextView dayText;
    private final View highlight;

    public DayView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attach set to true, so the day_view children become children of this
        // layout and can be found by id just below.
        inflater.inflate(R.layout.day_view, this, true);
        setGravity(Gravity.CENTER);

        dayText = (TextView) findViewById(R.id.day_text);
        highlight = findViewById(R.id.highlight);

        // Needs dayText, so it must run after the lookups above.
        applyStyle(context, attrs);
    }

    @SuppressLint("GetContentDescriptionOverride")
    @Override
    public CharSequence getContentDescription() {
        CharSequence contentDescription = super.getContentDescription();
        // Appends the current selection state to whatever description is set. For example, "Mon"
        // becomes "Mon. selected: true". If no description is set, Java string concatenation gives
        // "null. selected: false".
        return contentDescription + ". selected: " + isSelected();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Every listener is wrapped, so the announcement runs after the caller's own click
        // handling.
        super.setOnClickListener(new DayViewOnClickListener(listener));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Passing the state to the label lets a selected-state color list, such as one set through
        // setTextColorList, change the label color.
        dayText.setSelected(selected);
        if (selected) {
            highlight.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the highlight's space in the layout, so the day
            // does not shift when toggled.
            highlight.setVisibility(View.INVISIBLE);
        }
    }

    public void applyStyle(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, Attrs.Styleable.AlarmSettings, 0, 0);
        // Index 0 of the AlarmSettings styleable is read as the day label; when the attribute is
        // absent the text is null.
        String text = attributes.getString(0);
        dayText.setText(text);
    }

    public void setUnselectedColor(final int color) {
        // This hides the highlight and fixes the label color, but only the label is deselected,
        // not this view.
        highlight.setVisibility(INVISIBLE);
        dayText.setTextColor(color);
        dayText.setSelected(false);
    }

    public void setTextColorList(final ColorStateList textColorList) {
        dayText.setTextColor(textColorList);
    }

    private class DayViewOnClickListener implements OnClickListener {
        private OnClickListener listener;

        public DayViewOnClickListener(final OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(final View v) {
            // The caller's listener runs first, so the announced description already reflects any
            // selection change it made.
            listener.onClick(v);
            enableAccessibility(v);
        }

        private void enableAccessibility(final View v) {
            String accessibilityText = getContentDescription().toString();
            AccessibilityHelper.announce(v.getRootView(), accessibilityText);
        }
    }
}
