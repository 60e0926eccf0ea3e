/*
 * Bar with a play-all button, its label, a sort spinner and a settings button, inflated from
 * play_all_sort_bar into this layout. Sort options are shown through a nested BaseAdapter; picking
 * one runs that option type's onSelected, then stores the index so the dropdown can highlight that
 * row. Each click or selection handler is attached only when its setter is called, so until then
 * tapping does nothing.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.cell;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.SortableListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption;

public class PlayAllAndSortBarImpl extends RelativeLayout implements SortableListView {
    private View playAllButton;
    private Spinner sortSpinner;
    private TextView playAllText;
    private View settingsButton;

    private static class SortOptionsAdapter extends  BaseAdapter {

        private final List<SortOption> sortOptions;
        /**
         * Integer.MIN_VALUE matches no position, so no dropdown row is highlighted until the first
         * selection.
         */
        private int selectedIndex = Integer.MIN_VALUE;

        SortOptionsAdapter(List<SortOption> sortOptions) {
            this.sortOptions = sortOptions;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getCount() {
            return sortOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return getSortOption(position);
        }

        public SortOption getSortOption(int position) {
            return sortOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused; a new one is inflated only when none is given, and its
            // root must be a TextView or the cast below throws.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_dropdown_item, parent, false);
            }

            TextView option = (TextView) convertView;
            SortOption item = getSortOption(position);
            option.setText(item.getIndex());
            return option;
        }

        @Override
        public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            View view = getView(position, convertView, parent);

            // The selected row gets the darker hit-state background and every other row the grey
            // one, set each time a dropdown row is built.
            int drawableId = (selectedIndex == position) ?
                    R.drawable.selector_med_grey_with_drop_down_hitstate : R.drawable.selector_background_grey_with_med_grey;

            // setBackground exists only from Jelly Bean; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(parent.getContext(), drawableId));
            } else {
                view.setBackground(ContextCompat.getDrawable(parent.getContext(), drawableId));
            }
            return view;
        }
    }

    public PlayAllAndSortBarImpl(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayAllAndSortBarImpl(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.play_all_sort_bar, this);

        playAllText = (TextView) findViewById(R.id.play_all_button_text);
        playAllButton = findViewById(R.id.play_all_button);
        sortSpinner = (Spinner) findViewById(R.id.sort_spinner);
        settingsButton = findViewById(R.id.download_settings_icon);
    }

    @Override
    public void setPlayAllClickListener(final PlayAllClickListener listener) {
        playAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The listener is captured when the handler is set, so a null listener only fails
                // when the button is clicked.
                listener.onPlayAllClicked();
            }
        });
    }

    @Override
    public void setPlayAllText(final String text) {
        // A null text keeps the current label instead of clearing it.
        if (text != null) {
            playAllText.setText(text);
        }
    }

    @Override
    public void setSelectedSortIndex(final int position) {
        sortSpinner.setSelection(position);
    }

    @Override
    public void setSortOptions(final List<SortOption> sortOptions) {
        // Null or empty options only hide the spinner; any previous adapter and selection handler
        // stay attached.
        if (sortOptions == null || sortOptions.size() == 0) {
            hideSettings();
        } else {
            showSettings();
            // A new adapter is built on each call, so its highlighted index starts again at none.
            final SortOptionsAdapter adapter = new SortOptionsAdapter(sortOptions);
            sortSpinner.setAdapter(adapter);
            sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SortOption selectedOption = (SortOption) parent.getItemAtPosition(position);
                    // The option's action runs before the index is stored, so the highlight
                    // updates only after onSelected returns.
                    selectedOption.getType().onSelected();
                    adapter.setSelectedIndex(position);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    @Override
    public void showSettings() {
        sortSpinner.setVisibility(VISIBLE);
    }

    @Override
    public void hideSettings() {
        sortSpinner.setVisibility(GONE);
    }

    @Override
    public void showPlayAll() {
        playAllButton.setVisibility(VISIBLE);
    }

    @Override
    public void hidePlayAll() {
        playAllButton.setVisibility(GONE);
    }

    @Override
    public void showSortOptions() {
        settingsButton.setVisibility(VISIBLE);
    }

    @Override
    public void setSettingsClickListener(final SettingsClickListener listener) {
        // As with play-all, the listener is read only on click, so a null listener fails at that
        // point rather than here.
        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSettingsClicked();
            }
        });
    }
}
