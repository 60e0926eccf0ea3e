/*
 * Holds the nav menu items, current item id and navigation listener handed in by the activity, and
 * builds a menu button for the action bar. Clicking the button shows those items in a modal
 * ListPopupWindow anchored to the button or to the bar's custom view. Choosing an item forwards
 * its position and id to the stored listener and dismisses the popup. setNavMenuItems must run
 * before the popup is shown, because the adapter and the click forwarding read the stored items
 * and listener. The remaining methods wrap the activity's action bar to set its background, up
 * button, visibility, icon and title.
 */
package uk.co.quarator.android.iplayerradio.actionbarnav;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Class to help with all derived classes of fragment activity that
 * do not have a concept of sections and support displaying the action bar navigation.
 */
public class ActionBarHelper {
    private static final String TAG = ActionBarHelper.class.getName();
    private Activity mActivity;
    private NavMenuItem[] mNavMenuItems;
    private ActionBar.OnNavigationListener mOnNavigationListener;

    /**
     * The clicked view itself becomes the popup's anchor.
     */
    private View.OnClickListener mShowNavDropDownOnClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNavDropDownClicked(v);
                }
            };
    /**
     * Id of the current page's menu item, used to pick the highlighted row and the popup title.
     */
    private int mCurrentItemId;

    private ListPopupWindow mNavDropDown;

    /**
     * The adapter's getItemId returns the menu item's resource id, so the listener receives that
     * id rather than a row number.
     */
    private AdapterView.OnItemClickListener mOnNavItemSelectedListener =
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int itemIndex, long id) {
                    mOnNavigationListener.onNavigationItemSelected(itemIndex, id);
                    if (mNavDropDown != null) mNavDropDown.dismiss();
                }

            };
    /**
     * Scratch parent reused across measurements so item views can be inflated against a parent; it
     * is created on first use.
     */
    private ViewGroup mMeasureParent;

    protected ActionBarHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Only stores the values and redraws nothing, so the new items appear the next time the popup
     * is built.
     */
    public void setNavMenuItems(
            NavMenuItem[] menuItems,
            ActionBar.OnNavigationListener onNavigationListener,
            int currentItemId,
            String textTitle) {

        mCurrentItemId = currentItemId;
        mNavMenuItems = menuItems;
        mOnNavigationListener = onNavigationListener;
    }

    /**
     * Creates a new menu action bar item which will display the menu icon and when clicked
     * displays the navigation drop down.
     * @return return an android:id/action_bar_nav_button
     */
    @SuppressWarnings("deprecation")
    public View createMenuActionView() {
        Drawable iconDrawable = mActivity.getResources().getDrawable(R.drawable.icon_menu);

        //  Get the minimum size for the button
        int minimumTouchWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.min_hit_size);

        //  Get the actionbar height so we can decide if the icon will ineed its own padding
        // or nothing additional is required
        TypedValue tv = new TypedValue();
        // Passing true resolves references, so resourceId names the dimension resource behind the
        // theme attribute.
        mActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        int abMaxHeight = mActivity.getResources().getDimensionPixelSize(tv.resourceId);

        int vpadding = 0;
        int hpadding= 0;
        int iconHeight = iconDrawable.getIntrinsicHeight();
        int iconWidth = iconDrawable.getIntrinsicWidth();
        // Padding centres the icon in a box at least as tall as the action bar and as wide as the
        // minimum hit size. For example, a 48px-high icon under a 56px bar gets 4px above and
        // below, and a 32px-wide icon with a 48px minimum gets 8px on each side; integer division
        // drops an odd pixel.
        if (iconHeight < abMaxHeight) {
            vpadding = (abMaxHeight - iconHeight) / 2;
        }
        if ( iconWidth < minimumTouchWidth) {
            hpadding = (minimumTouchWidth - iconWidth) / 2;
        }

        // The icon is wrapped only when some padding is needed, so a large enough icon is used as
        // is.
        if ( (hpadding>0) || (vpadding >0)) {
            iconDrawable = new RetainedARInsetDrawable(
                    iconDrawable,
                    hpadding,
                    vpadding,
                    hpadding,
                    vpadding);
        }

        ImageButton button = new ImageButton(mActivity);
        button.setImageDrawable(iconDrawable);
        //TODO: add the ripple at some point
        button.setBackgroundResource(R.drawable.selectable_item_background);

        button.setId(R.id.action_bar_nav_button);
        button.setOnClickListener(mShowNavDropDownOnClickListener);
        return button;

    }

    @SuppressWarnings("deprecation")
    private ActionBar getActionBar() {
        return mActivity.getActionBar();
    }

    /**
     * Called when the shown popup menu is clicked
     * when it is part of the actionbar Navs custom view
     */
    protected void onShowNavDropDownClicked() {
        View anchor = getActionBar().getCustomView();
        showNavDropDownClicked(anchor);
    }

    protected void showNavDropDownClicked(View anchor) {
        // The position is -1 when the current id matches no item, so no row shows the indicator.
        int position = getMenuPositionWithId(mCurrentItemId);

        ActionBarNavAdapter adapter = new ActionBarNavAdapter(
                mActivity,
                mNavMenuItems,
                getNavTitle(),
                position);

        mNavDropDown = new ListPopupWindow(mActivity);
        // The popup is sized to the widest measured row rather than taking a default width.
        mNavDropDown.setContentWidth(measureContentWidth(adapter));
        mNavDropDown.setOnItemClickListener(mOnNavItemSelectedListener);
        mNavDropDown.setAdapter(adapter);
        mNavDropDown.setAnchorView(anchor);
        mNavDropDown.setModal(true);
        mNavDropDown.show();
        // The selector is set after show() because the popup builds its list view during show()
        // and getListView returns null before that.
        mNavDropDown.getListView().setSelector(R.drawable.dropdown_btn_bg_selector);
    }

    // Measures every item view and returns the widest
    private int measureContentWidth(ListAdapter adapter) {
        int mMeasuredWidth = 0;

        // A measured view is passed back as convertView only while consecutive rows share a view
        // type; a type change resets it to null so the adapter inflates a fresh view.
        View itemView = null;
        int itemType = 0;

        // UNSPECIFIED specs let each row report its natural size.
        int widthMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec =
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int positionType = adapter.getItemViewType(i);
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            if (mMeasureParent == null) {
                mMeasureParent = new FrameLayout(mActivity);
            }

            itemView = adapter.getView(i, itemView, mMeasureParent);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            final int itemWidth = itemView.getMeasuredWidth();

            // An adapter with no items yields 0.
            mMeasuredWidth = itemWidth > mMeasuredWidth ? itemWidth : mMeasuredWidth;
        }

        return mMeasuredWidth;
    }

    public String getNavTitle() {
        String title = null;
        int position = getMenuPositionWithId(mCurrentItemId);
        // The title stays null when no item matches the current id.
        if (position != -1) {
            title = mNavMenuItems[position].title;
        }
        return title;
    }

    /**
     * Linear search returning the index of the first item with this id, or -1 when none matches or
     * no items have been set yet.
     */
    public int getMenuPositionWithId(int id) {
        int position = -1;
        if (mNavMenuItems != null) {
            int i = 0;
            for (NavMenuItem nmi : mNavMenuItems) {
                if (nmi.id == id) {
                    position = i;
                    break;
                }
                i++;
            }
        }
        return position;
    }

    /**
     * The activity itself serves as the themed context.
     */
    protected Context getActionBarThemedContext() {
        return mActivity;
    }

    public void setBackground (Drawable drawable) {
        mActivity.getActionBar().setBackgroundDrawable(drawable);

        // force a relayout so the new background is shown
        refreshActionBar();
    }

    private void refreshActionBar() {
        // The framework's container view is looked up by name at run time; if it is not found,
        // nothing is relaid out.
        int id = mActivity.getResources().getIdentifier("action_bar_container", "id", "android");
        View actionBarView = mActivity.findViewById(id);
        if (actionBarView != null) {
            actionBarView.requestLayout();
        }
    }

    public void setUpEnabled(boolean enabled) {
        mActivity.getActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    @SuppressWarnings("deprecation")
    public void hideActionBar() {
        mActivity.getActionBar().hide();
    }

    @SuppressWarnings("deprecation")
    public void showActionBar() {
        mActivity.getActionBar().show();
    }

    public void setStationLogoInActionBar(Drawable d, Activity activity) {
        ActionBar actionBar = mActivity.getActionBar();
        actionBar.setIcon(d);

        // These paddings are in dp and converted to pixels for the screen density; at density 2.0
        // they become 16 and 8 px.
        int leftPadding = 8;
        int rightPadding = 4;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int leftPadding_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftPadding, metrics);
        int rightPadding_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightPadding, metrics);

        // enlarge actionbar app icon
        try {
            // This relies on the home icon being an ImageView inside a FrameLayout. A null view or
            // a failed cast is caught and only logged, which leaves the icon set but not resized.
            ImageView homeIconView = (ImageView) activity.findViewById(android.R.id.home);
            homeIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            homeIconView.setPadding(leftPadding_px, 0, rightPadding_px, 0);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) homeIconView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            ViewGroup parentView = (ViewGroup) homeIconView.getParent();
            parentView.updateViewLayout(homeIconView, lp);
        } catch (Exception e) {
            Log.w(TAG, "Could not enlarge station logo");
        }
    }

    @SuppressWarnings("deprecation")
    public void setTitleEnabled(String title) {
        getActionBar().setTitle(title);

        if (title != null) {
            // setDisplayOptions(options, mask) changes only the masked bits: the first call turns
            // the title on and the second clears show-home. A null title leaves the display
            // options unchanged.
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
            getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        }
    }

    /**
     * InsetDrawable that reports the wrapped drawable's intrinsic size plus the insets.
     */
    class RetainedARInsetDrawable extends InsetDrawable {

        /**
         * -1 follows the Drawable convention for having no intrinsic size, and it is kept as is
         * instead of having insets added.
         */
        int intrinsicWidth = -1, intrinsicHeight = -1;

        public RetainedARInsetDrawable(
                Drawable drawable,
                int insetLeft,
                int insetTop,
                int insetRight,
                int insetBottom)
        {
            super(drawable, insetLeft, insetTop, insetRight, insetBottom);

            // For example, a 24px-wide drawable with 12px insets on each side reports 48.
            intrinsicWidth = drawable.getIntrinsicWidth();
            if ( intrinsicWidth != -1) {
                intrinsicWidth += insetLeft + insetRight;
            }

            intrinsicHeight = drawable.getIntrinsicHeight();
            if ( intrinsicHeight != -1) {
                intrinsicHeight += insetTop + insetBottom;
            }

        }

        /**
         * Reporting the padded size makes the ImageButton measure the whole inset box.
         */
        @Override
        public int getIntrinsicWidth() {
            return intrinsicWidth;
        }

        @Override
        public int getIntrinsicHeight() {
            return intrinsicHeight;
        }

    }

}
