/*
 * A vertical module block, inflated from square_module_list_view, that holds a ScrollableListView,
 * a title and a see-all button. The title and the button's content description are set once from
 * the ModuleList styled attributes, and the title view is not kept, so setModuleTitle has no
 * effect. The list is reached through getRecyclerView, and the block is shown with a fade-in and
 * hidden as GONE.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.modulelist;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.quarator.android.resources.Attrs;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.module.ModuleView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class SquareModuleListViewImpl extends LinearLayout implements ModuleView {

    private ScrollableListView recyclerView;
    private final View seeAllButton;

    public SquareModuleListViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareModuleListViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.square_module_list_view, this, true);
        setOrientation(VERTICAL);
        recyclerView = (ScrollableListView) findViewById(R.id.module_generic_list_view);
        // Kept only as a local reference, so the title is fixed after construction.
        TextView titleView = (TextView) findViewById(R.id.module_title);
        seeAllButton = findViewById(R.id.see_all_button);

        // Index 0 is the title and index 1 the see-all content description.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, Attrs.FadeOnPressedAttrs.ModuleList, 0, 0);

        String title = typedArray.getString(0);
        String buttonContentDescription = typedArray.getString(1);

        titleView.setText(title);
        seeAllButton.setContentDescription(buttonContentDescription);
    }

    @Override
    public ScrollableListView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void hideModule() {
        // GONE, so a hidden module takes no layout space.
        setVisibility(GONE);
    }

    @Override
    public void showModule() {
        ViewUtils.fadeIn(this);
    }

    /**
     * The title set in the constructor stays; titles passed at runtime are ignored.
     */
    @Override
    public void setModuleTitle(String title) {
        // do nothing
    }

    @Override
    public void setSeeAllClickListener(final TapListener listener) {
        seeAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTap();
            }
        });

    }
}
