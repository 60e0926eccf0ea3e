/*
 * Card that shows a number of available items and a label for them. Each setter formats the count
 * through CountFormatter into the count view. It then picks the label from a plurals resource for
 * that same count, so counts such as 1 and 5 can get different wording per locale. The three
 * setters differ only in which plurals resource they read, and each call overwrites both text
 * views.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

public final class ItemsAvailableCardLayoutViewImpl extends LinearLayout implements ItemsAvailableView {

    private final TextView countView;
    private final TextView availableLabel;

    public ItemsAvailableCardLayoutViewImpl(Context context) {
        this(context, null);
    }

    public ItemsAvailableCardLayoutViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemsAvailableCardLayoutViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_programmes_available_card_layout, this, true);
        countView = (TextView) findViewById(R.id.programme_count);
        availableLabel = (TextView) findViewById(R.id.programmes_available);
    }

    @Override public void setEpisodesAvailable(int count) {
        // The count text and the label are set separately, so the label's plural choice uses the
        // raw count, not the formatted string.
        String countLabel = CountFormatter.formatCount(getContext(), count);
        countView.setText(countLabel);
        // getQuantityText picks the plural form by the current locale's rules for this count.
        CharSequence episodes = getResources().getQuantityText(R.plurals.episodes, count);
        availableLabel.setText(episodes);
    }

    @Override public void setClipsAvailable(int count) {
        String countLabel = CountFormatter.formatCount(getContext(), count);
        countView.setText(countLabel);
        CharSequence clips = getResources().getQuantityText(R.plurals.clips, count);
        availableLabel.setText(clips);
    }

    @Override public void setItemsAvailable(int count) {
        String countLabel = CountFormatter.formatCount(getContext(), count);
        countView.setText(countLabel);
        CharSequence itemsAvailable = getResources().getQuantityText(R.plurals.items_available, count);
        availableLabel.setText(itemsAvailable);
    }

}
