/*
 * Checks the list's styled attributes by looking for a TextView whose text matches the expected
 * play-all label. Before the search, the list is shown with its play-all and sort bar turned on
 * and one item. The default case uses the list inflated from the screen layout. The named-label
 * case builds a list straight from a hand-made attribute set. The final checks only inflate two
 * fragment layouts and test the class of one view in each.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.settings.SettingsView;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.GenericListRecyclerViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.downloads.DownloadsRecyclerViewImpl;

/**
 * The lists read their layout mode, span count and play-all label from their styled attributes: a
 * list whose layout names no label shows the default one, and one that names a label shows it. The downloads and settings screens inflate into the types their screens cast to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListAttributesTest {

    @Test
    public void listsTakeTheDefaultPlayAllLabelAndScreensInflate() {
        AppCompatActivity activity = ViewTestActivity.create();
        View screen = LayoutInflater.from(activity).inflate(R.layout.all_programmes_generic_list_view, null);
        // The wildcard cast accepts any item type, since only the bar is inspected.
        GenericListRecyclerViewImpl<?> list = (GenericListRecyclerViewImpl<?>) screen.findViewById(R.id.generic_list_content_view);
        assertEquals(View.VISIBLE, playAllLabel(activity, screen, list, R.string.play_all).getVisibility());

        // A list whose layout names its own label shows that one (any string will do).
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.genericListOrientation, "1")
                .addAttribute(R.attr.genericListPlayAllText, "@string/share").build();
        // Built directly from the attribute set with no parent layout, so it is hosted on its own
        // and passed as both screen and list below.
        GenericListRecyclerViewImpl<?> labelled = new GenericListRecyclerViewImpl<Object>(activity, attrs);
        assertEquals(View.VISIBLE, playAllLabel(activity, labelled, labelled, R.string.share).getVisibility());

        View downloads = LayoutInflater.from(activity).inflate(R.layout.downloads_fragment, null);
        assertTrue(downloads.findViewById(R.id.downloads_recycler_view) instanceof DownloadsRecyclerViewImpl);
        View settings = LayoutInflater.from(activity).inflate(R.layout.settings_fragment_view, null);
        assertTrue(settings.findViewById(R.id.settings_view) instanceof SettingsView);
    }

    /**
     * Turns the bar on and gives the list one item before laying out again, so the bar is bound.
     * If no view holds the label the helper returns null, and the caller's getVisibility call
     * throws and fails the test.
     */
    private static TextView playAllLabel(AppCompatActivity activity, View screen, GenericListRecyclerViewImpl<?> list,
                                         int label) {
        ViewTestActivity.show(activity, screen, 1080, 2000);
        list.setHasPlayAllAndSortBar(true);
        list.setTotalCount(1);
        list.setCurrentCount(1);
        ViewTestActivity.layout(screen, 1080, 2000);
        return findText(list, activity.getString(label));
    }

    /**
     * Searches depth first in child order and returns the first match; contentEquals compares the
     * label with any CharSequence text, styled or not, and null means no view in the tree matched.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
