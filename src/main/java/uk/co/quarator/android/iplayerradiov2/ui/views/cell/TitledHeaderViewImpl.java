/*
 * A list header layout that shows a title and an items-available count. It inflates its child
 * views into itself and then looks up the title and count views once. The two setters then update
 * those views.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListTitleView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ItemsAvailableViewImpl;

public class TitledHeaderViewImpl extends RelativeLayout implements ListTitleView {

    private TextView titleView;
    private ItemsAvailableViewImpl itemsAvailableView;

    public TitledHeaderViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitledHeaderViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this layout makes the inflated children its own; the layout must contain
        // the title and items_available_view ids, or the setters fail on null.
        LayoutInflater.from(context).inflate(R.layout.m_titled_header_view, this, true);

        titleView = (TextView) findViewById(R.id.title);
        itemsAvailableView = (ItemsAvailableViewImpl) findViewById(R.id.items_available_view);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setItemLabel(int total, final String text) {
        // The count view is made visible here and never hidden by this class.
        itemsAvailableView.setVisibility(VISIBLE);
        itemsAvailableView.setAvailableText(total, text);
    }

}
