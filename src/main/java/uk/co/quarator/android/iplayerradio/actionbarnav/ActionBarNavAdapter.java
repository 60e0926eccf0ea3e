/*
 * Adapts an array of nav menu items for a drop-down list. The item titles feed the ArrayAdapter,
 * getItemId returns each item's id, and only the row at the selected position shows its indicator.
 * It also builds title views wrapped in a faded container layout.
 */
package uk.co.quarator.android.iplayerradio.actionbarnav;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

public class ActionBarNavAdapter extends ArrayAdapter<String>
{
    private View mImageTitleView;
    private View mTextTitleView;
    private NavMenuItem[] mNavMenuItems = null;
    private int mSelected;

    public ActionBarNavAdapter(Context context,
                               NavMenuItem[] menuItems,
                               String title,
                               int selected) {

        // The titles are copied into a String array in the same order, so index i refers to the
        // same item in both the strings and mNavMenuItems.
        super(context, R.layout.dropdown_nav_list_item, R.id.textView1, getNavMenuItemStrings(menuItems));
        mNavMenuItems = menuItems;

        TextView textView = (TextView)LayoutInflater.from(context).inflate(R.layout.nav_title_text_view, null);
        textView.setText(title);
        mTextTitleView = createFadedTitleView(textView);

        mSelected = selected;
    }

    private View createFadedTitleView(View contentView) {
        ViewGroup container = (ViewGroup) LayoutInflater.from(
                getContext()).inflate(R.layout.action_nav_faded_container, null);
        container.addView(contentView);
        return container;
    }

    @Override
    public long getItemId(int position) {
        // Returns the menu item's resource id, which the popup passes to its click listener.
        return mNavMenuItems[position].id;
    }

    @Override
    public Filter getFilter() {
        // With no filter, the list cannot be narrowed by typed text.
        return null;
    }

    private static String[] getNavMenuItemStrings(NavMenuItem[] menuItems)
    {
        String[] strings = new String[menuItems.length];
        int i = 0;
        for (NavMenuItem nmi : menuItems) {
            strings[i++] = nmi.title;
        }

        return strings;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row is built through the drop-down path, and the inflated layout must contain a
        // view with id indicator.
        View view = super.getDropDownView(position, convertView, parent);

        // Show the indicator only on the selected index
        View indicatorView = view.findViewById(R.id.indicator);
        // INVISIBLE rather than GONE, so unselected rows still reserve the indicator's space.
        indicatorView.setVisibility(mSelected == position ? View.VISIBLE : View.INVISIBLE);

        return view;
    }

    public void setActivityIcon(Drawable d) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(d);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        mImageTitleView = createFadedTitleView(imageView);

        // Tells observers to redraw after the image title view is replaced.
        notifyDataSetChanged();
    }
}
