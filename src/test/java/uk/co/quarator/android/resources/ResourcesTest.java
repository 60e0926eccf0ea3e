/*
 * Inflates the app's layouts and reads its styled attributes under Robolectric to check that the
 * resources still match the code that reads them. The first test inflates the config-loading
 * layout and looks up the views inside it by id. The second builds attribute sets by hand and
 * reads them back through the app's styleable arrays at fixed indices.
 */
package uk.co.quarator.android.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.GetConfigLoadingScreenViewImpl;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /** The first screen of the start: the config-loading view, with the failure view and spinner it looks up. */
    @Test
    public void configLoadingScreenInflatesWithTheViewsItLooksUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Inflated with no parent, so the layout's root view comes back as it is.
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_get_config, null);

        View screen = root.findViewById(R.id.get_config_loading_screen);
        // The id must resolve to the app's own view class, not just to some View.
        assertTrue(screen instanceof GetConfigLoadingScreenViewImpl);
        assertTrue(screen.findViewById(R.id.failed_to_load_view) instanceof FailedToLoadViewImpl);
        assertTrue(screen.findViewById(R.id.loading_spinner) instanceof ProgressBar);
        // For the retry view only its presence is checked, not its type.
        assertTrue(screen.findViewById(R.id.retry) != null);
    }

    /** The views read their styled attributes by literal index; aapt orders a styleable by attribute id. */
    @Test
    public void styleableIndicesFollowTheOrderThatTheViewsRead() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Each attribute gets a distinct value, so an index that points at the wrong attribute
        // fails its assertion.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.labelPosition, "1")
                .addAttribute(R.attr.titleStyle, "2")
                .addAttribute(R.attr.subtitleStyle, "3")
                .addAttribute(R.attr.showOnAirBadge, "true")
                .build();
        // Indices 1 and 4 belong to attributes this set leaves out; the four attributes that are
        // set must sit at 0, 2, 3 and 5.
        TypedArray cell = activity.obtainStyledAttributes(attrs, Styleables.ProgrammeCellTextViews);
        assertEquals(1, cell.getInteger(0, 0));
        assertEquals(2, cell.getInteger(2, 0));
        assertEquals(3, cell.getInteger(3, 0));
        assertTrue(cell.getBoolean(5, false));
        // TypedArrays are pooled, so each one is handed back once it has been read.
        cell.recycle();

        // Added in the opposite order to their indices, so the reads below depend on the
        // styleable's order and not on the order of the set.
        AttributeSet list = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.moduleListButtonContentDescription, "See all")
                .addAttribute(R.attr.moduleListTitle, "Clips")
                .build();
        TypedArray module = activity.obtainStyledAttributes(list, Attrs.FadeOnPressedAttrs.ModuleList);
        // Index 0 is the title and index 1 the content description.
        assertEquals("Clips", module.getString(0));
        assertEquals("See all", module.getString(1));
        module.recycle();
    }
}
