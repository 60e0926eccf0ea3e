/*
 * Adapts a list of categories to single-text rows, optionally led by a super category at position
 * 0. The super category's title gets the all-prefix string added once.
 */
package uk.co.quarator.android.iplayerradio.categories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.model.Category;

/**
 * The adapter that displays the list of categories
 */
public class CategoriesListAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = CategoriesListAdapter.class.getSimpleName();

    private final Context mContext;
    private List<Category> mCategories;
    /**
     * When non-null it takes position 0 and moves every list item down by one.
     */
    private Category mSuperCategory;


    public CategoriesListAdapter(Context context, List<Category> categories) {
        this(context, null, categories);
    }

    public CategoriesListAdapter(Context context, Category superCat, List<Category> categories) {
        mContext = context;
        mCategories = categories;
        mSuperCategory = superCat;
    }

    @Override
    public int getCount() {
        // A super category plus three categories gives 4. With neither set the count is 0, which
        // matches isEmpty.
        int count = 0;
        if (mCategories != null) {
            count += mCategories.size();
        }
        if (mSuperCategory != null) {
            count += 1;
        }
        return count;
    }

    @Override
    public Category getItem(int position) {
        // With a super category, position 0 is that category and position 2 maps to
        // mCategories.get(1). Without one, positions map straight onto the list.
        return mSuperCategory != null ? (position == 0) ? mSuperCategory : mCategories.get(position - 1) : mCategories.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused when one is supplied, so the row layout's root must be a
        // TextView.
        TextView textViewRow = (TextView) convertView;
        if (textViewRow == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            textViewRow = (TextView) inflater.inflate(R.layout.category_row, parent, false);
        }

        //handle the "All" prefix
        if (isSuperCategory(position)
                && !getItem(position).getTitle().startsWith(mContext.getString(R.string.super_category_all_prefix))) {
            //if it doesn't already start with the prefix then add it
            getItem(position).setTitle(mContext.getString(R.string.super_category_all_prefix) + getItem(position).getTitle());
        }
        // The prefix is written into the Category object itself. The startsWith check stops it
        // from being added again each time the row is redrawn.
        textViewRow.setText(getItem(position).getTitle());
        return textViewRow;
    }

    private boolean isSuperCategory(int position) {
        return mSuperCategory != null && position == 0;
    }

    @Override
    public boolean isEmpty() {
        return mSuperCategory == null && (mCategories == null || mCategories.size() == 0);
    }

    /**
     * Drops any super category, so positions map straight onto the new list.
     */
    public void setCategories(List<Category> categories) {
        mSuperCategory = null;
        mCategories = categories;
    }

    public void setCategories(Category superCategory, List<Category> categories) {
        mSuperCategory = superCategory;
        mCategories = categories;
    }

}
