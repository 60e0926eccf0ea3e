/*
 * Static helpers for the view tests, never instantiated: create gives a started, themed activity,
 * show puts a view in it at a fixed pixel size, and layout measures and places it again after a
 * test changes it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import uk.co.quarator.android.iplayerradio.R;

/**
 * An activity in the app's theme to host a view under test at a fixed size.
 */
final class ViewTestActivity {

    private ViewTestActivity() {
    }

    static AppCompatActivity create() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup runs the activity's lifecycle, so the views the tests
        // create from the activity resolve the app's theme attributes.
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    /**
     * Shows the view in the activity and lays it out at the given size.
     */
    static <T extends View> T show(AppCompatActivity activity, T view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root, new ViewGroup.LayoutParams(width, height));
        return layout(view, width, height);
    }

    /**
     * Measures and lays out the view again at the given size.
     */
    static <T extends View> T layout(T view, int width, int height) {
        // EXACTLY specs force the given size whatever the view asks for, and the view is placed at
        // the origin; tests call this again because nothing else runs a layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }
}
