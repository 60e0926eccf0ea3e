/*
 * A clickable navigation menu row, hidden as GONE until bind fills in its icon, title, content
 * description and click listener from a NavItem and makes it visible. The NavItem's normal and
 * active icon ids are kept so that showAlternateIcon and showDefaultIcon can swap between them
 * later, and getPage reports the Section the row targets.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Section;
import uk.co.quarator.android.iplayerradiov2.ui.views.NavItem;

public class MenuItemImpl extends RelativeLayout {

    private final ImageView icon;
    private final TextView label;

    private Section page;

    private int iconResource;
    private int alternateIconResource;

    public MenuItemImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.menu_item, this, true);
        icon = (ImageView) findViewById(R.id.image);
        label = (TextView) findViewById(R.id.text);
        setClickable(true);
        // Unbound rows take no layout space; only bind reveals them.
        setVisibility(View.GONE);
    }

    /**
     * Null until bind has run.
     */
    public Section getPage() {
        return page;
    }

    /**
     * Both the title and the label are looked up as string resources, so the NavItem must supply
     * valid ids. Binding again replaces every stored value and the click listener.
     */
    public void bind(NavItem navigationItem, OnClickListener onClickListener) {
        page = navigationItem.getTarget();
        iconResource = navigationItem.getIconRes();
        alternateIconResource = navigationItem.getActiveIconRes();
        icon.setImageResource(iconResource);
        label.setText(getResources().getString(navigationItem.getTitleRes()));
        setContentDescription(getResources().getString(navigationItem.getLabelRes()));
        setOnClickListener(onClickListener);
        setVisibility(VISIBLE);
    }

    public void showAlternateIcon() {
        icon.setImageResource(alternateIconResource);
    }

    public void showDefaultIcon() {
        icon.setImageResource(iconResource);
    }
}
