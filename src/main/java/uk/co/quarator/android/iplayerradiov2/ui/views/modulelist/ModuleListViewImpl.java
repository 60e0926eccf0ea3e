/*
 * A vertical module block, inflated from module_list_view, that holds a title, a
 * ScrollableListView and a see-all button. The title text and the button's content description
 * come from the ModuleList styled attributes of the XML declaration, and setModuleTitle can
 * replace the title later. Callers fill the list through getRecyclerView and show or hide the
 * whole block with showModule and hideModule.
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

public final class ModuleListViewImpl extends LinearLayout implements ModuleView {

    private ScrollableListView recyclerView;
    private final TextView titleView;
    private final View seeAllButton;

    public ModuleListViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModuleListViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.module_list_view, this, true);
        setOrientation(VERTICAL);
        recyclerView = (ScrollableListView) findViewById(R.id.module_generic_list_view);
        recyclerView.setHasFixedSize(true); // allows extra optimisations
        titleView = (TextView) findViewById(R.id.module_title);
        seeAllButton = findViewById(R.id.see_all_button);

        // Index 0 holds the title and index 1 the see-all content description.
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
        // GONE rather than INVISIBLE, so a hidden module takes no layout space.
        setVisibility(GONE);
    }

    @Override
    public void showModule() {
        // Shown with the shared fade-in rather than an instant visibility change.
        ViewUtils.fadeIn(this);
    }

    @Override
    public void setModuleTitle(String title) {
        titleView.setText(title);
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
