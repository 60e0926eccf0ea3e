/*
 * Inflates the real list screen and cell layouts in a themed activity and works them through their
 * public setters. After each change the test measures and lays out again by hand, so that rows are
 * bound. The list test records every onBindView index and cell, and every onScrolled call, in
 * local lists and checks them after layout. The cell test adds an action button under an id the
 * test chooses, shows and taps it, then resets the cell and checks what survives, as a recycled
 * cell would be.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.GenericCellViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.GenericListViewImpl;

/**
 * The generic list of programme cells: every row is handed to the binder with its index, an end
 * row asks for the next page, and a recycled cell keeps none of the last programme's text or
 * buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListAndCellViewsTest {

    @Test
    public void bindsEachRowByIndexAndAsksForMoreAtTheEnd() {
        AppCompatActivity activity = ViewTestActivity.create();
        // The list and the content view that is hidden at the end are both found in this inflated
        // screen.
        View screen = LayoutInflater.from(activity).inflate(R.layout.all_programmes_generic_list_view, null);
        GenericListViewImpl list = (GenericListViewImpl) screen.findViewById(R.id.generic_list_view);
        final List<Integer> bound = new ArrayList<>();
        final List<ListScreenView> cells = new ArrayList<>();
        list.setOnBindViewListener(new PagedListView.BindViewListener<ListScreenView>() {
            @Override
            public void onBindView(ListScreenView cell, ListPositionView position) {
                // Keeps the index and the cell so order and content can be checked; setting h1
                // here is what makes the second cell read Programme 1.
                bound.add(position.getPosition());
                cells.add(cell);
                cell.setH1("Programme " + position.getPosition());
            }
        });
        final List<String> pages = new ArrayList<>();
        list.setOnViewScrollListener(new PagedListView.ViewScrollListener() {
            @Override
            public void onScrolled() {
                pages.add("next");
            }
        });
        // The 4000 px height leaves room for all three rows, so one layout pass binds indices 0, 1
        // and 2 in order.
        ViewTestActivity.show(activity, screen, 1080, 4000);

        list.setTotalCount(3);
        list.setCurrentCount(3);
        // Setting the counts alone binds nothing; this extra measure and layout is what runs the
        // binder.
        ViewTestActivity.layout(screen, 1080, 4000);
        assertEquals("[0, 1, 2]", bound.toString());
        View second = (View) cells.get(1);
        assertEquals("Programme 1", ((TextView) second.findViewById(R.id.h1)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.h1).getVisibility());
        // With the current count equal to the total and no end row, no page is requested.
        assertTrue(pages.isEmpty());

        // showEnd adds the end row, and binding it in the next layout fires onScrolled exactly
        // once.
        list.showEnd();
        ViewTestActivity.layout(screen, 1080, 4000);
        assertEquals(1, pages.size());

        // Nothing to show hides the list.
        list.setTotalCount(0);
        assertEquals(View.GONE, screen.findViewById(R.id.generic_list_content_view).getVisibility());
    }

    @Test
    public void resetClearsTheTextAndHidesTheActionButtons() {
        AppCompatActivity activity = ViewTestActivity.create();
        GenericCellViewImpl cell = (GenericCellViewImpl) LayoutInflater.from(activity)
                .inflate(R.layout.generic_vertical_cell_list_item_view, null);
        final List<String> taps = new ArrayList<>();
        cell.setH1("Desert Island Discs");
        // Id 7 is the test's own choice; the action view is added under that id but stays GONE
        // until showCount is called with it.
        cell.setHeaderItem(7, "Download", new TapListener() {
            @Override
            public void onTap() {
                taps.add("download");
            }
        });
        View action = cell.findViewById(7);
        assertEquals(View.GONE, action.getVisibility());
        cell.showCount(7);
        assertEquals(View.VISIBLE, action.getVisibility());
        Button button = (Button) action.findViewById(R.id.button);
        assertEquals("Download", button.getText().toString());
        // The tap reaches the TapListener through the inner button, not through the action view.
        button.performClick();
        assertEquals(1, taps.size());

        cell.resetCell();
        TextView h1 = (TextView) cell.findViewById(R.id.h1);
        // resetCell both empties h1 and hides it, so a cell bound without an h1 shows no stale
        // title.
        assertEquals("", h1.getText().toString());
        assertEquals(View.GONE, h1.getVisibility());
        assertEquals(View.GONE, action.getVisibility());
        // The button stays in the cell, so the same id can be shown again on the next bind.
        cell.showCount(7);
        assertEquals(View.VISIBLE, action.getVisibility());
    }
}
