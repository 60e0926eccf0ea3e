/*
 * Drives the app's screens from tests the way a user would, built on AppHost's launch, polling and
 * document serving. start launches the app and waits until it is initialized and the stations
 * screen exists. The other helpers then act on the running activity: openDrawer, drawerItem and
 * drawerControl move through the navigation drawer; tap, tapCell, bringOnScreen and pick act as
 * fingers; frames and waitForText wait for the outcome. Waits on animations use frames, because
 * drawing is what advances them, while waits on loaded data go through AppHost.idleUntil. Every
 * helper that gives up throws AssertionError, mostly with the texts on screen.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations.HomeFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights.FeaturedFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand.OnDemandEntityFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity.StationFragment;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the browse jobs' tests: the start of AppHost (the test config names the browse endpoints,
 * on /radio/feeds/), the services tests' documents served there, and a user's taps: the top
 * bar's menu opening the drawer, a tap on what shows a text.
 */
public final class BrowseHost {

    /**
     * Classpath folder of the services tests' documents. serve and resource prepend it, so a
     * servicesDocument name is relative to it.
     */
    private static final String SERVICES = "/uk/co/quarator/android/iplayerradiov2/modelServices/";

    private BrowseHost() {
    }

    /** Starts the app, as the launcher does, and waits for the stations list. */
    public static MainActivity start() throws Exception {
        MainActivity activity = AppHost.launch().get();
        BBCiPlayerRadioApp app = (BBCiPlayerRadioApp) RuntimeEnvironment.getApplication();
        // The activity exists as soon as launch returns. These two polls hold start() back until
        // the application reports initialization and a HomeFragment has been added, so callers can
        // use the drawer at once.
        AppHost.idleUntil(app::isInitialized);
        AppHost.idleUntil(() -> AppHost.find(activity, HomeFragment.class) != null);
        return activity;
    }

    /** From the start, the first station picked in the drawer's station picker: its station page. */
    public static StationFragment openStation(MainActivity activity) {
        openDrawer(activity);
        ViewGroup picker = (ViewGroup) activity.findViewById(R.id.station_picker);
        // The picker fills in its children after the drawer opens, so frames are turned until at
        // least one exists. The tap then goes to child 0, and the result is whatever
        // StationFragment that click adds.
        frames(activity, () -> picker.getChildCount() > 0);
        picker.getChildAt(0).performClick();
        frames(activity, () -> AppHost.find(activity, StationFragment.class) != null);
        return AppHost.find(activity, StationFragment.class);
    }

    /**
     * Starts the app on the services tests' documents and opens the episode Monday (e0001, of the
     * brand Breakfast, with its tracks, its brand's episodes and clips) from its promotion in the
     * highlights.
     */
    public static MainActivity startOnEpisodePage() throws Exception {
        // Every document is served before start(), so each is already in place whenever the app
        // asks for it during or after launch. Each distinct path string, such as the two episodes
        // pages, is a separate document.
        serve("../stations.json", "stations.json");
        serve("promotions.json", "promotions.json");
        serve("programmes.json", "programmes.json");
        serve("programmes.json@pid=b0001", "brand.json");
        serve("images.json", "images.json");
        serve("collections.json", "collections.json");
        serve("episodes.json@page=1", "episodes-page1.json");
        serve("episodes.json@page=2", "episodes-page2.json");
        serve("clips.json", "clips.json");
        serve("tracklist/e0001.json", "tracklist.json");
        MainActivity activity = start();
        openDrawer(activity);
        // Highlights loads its promotions later, so the promotion's title is waited for before its
        // cell is tapped. The wait on the episode's short synopsis then holds the return until the
        // episode page has its data.
        drawerItem(activity, "Highlights");
        waitForText(() -> AppHost.find(activity, FeaturedFragment.class), "Monday's show");
        tapCell(AppHost.find(activity, FeaturedFragment.class).getView(), "Monday's show");
        waitForText(() -> AppHost.find(activity, OnDemandEntityFragment.class), "Monday in short");
        return activity;
    }

    /** Opens the navigation drawer with the top bar's menu button; it animates as it is drawn. */
    public static View openDrawer(MainActivity activity) {
        activity.findViewById(R.id.top_bar).findViewById(R.id.menu).performClick();
        View drawer = activity.findViewById(R.id.navigation_bar);
        // isShown is true only once the drawer and all its ancestors are visible, which happens as
        // frames draw the opening animation.
        frames(activity, () -> drawer.isShown());
        return drawer;
    }

    /** Taps an item of the open drawer by its text, and lets the drawer close and run it. */
    public static void drawerItem(MainActivity activity, String text) {
        View drawer = activity.findViewById(R.id.navigation_bar);
        tap(drawer, text);
        // Returns once the drawer is hidden. The screen an item opens is not waited for here, so
        // callers poll for it themselves.
        frames(activity, () -> !drawer.isShown());
    }

    /** Opens the drawer and taps one of its controls by its id; lets the drawer close and run it. */
    public static void drawerControl(MainActivity activity, int control) throws InterruptedException {
        View drawer = openDrawer(activity);
        drawer.findViewById(control).performClick();
        frames(activity, () -> !drawer.isShown());
        AppHost.settle(300);
    }

    /** Taps (performClick) the view that carries the click listener of what shows this text. */
    public static void tap(View root, String text) {
        // withText finds the view that shows the text, often a TextView with no listener of its
        // own. The loop climbs through parents until one has an OnClickListener, and ends with
        // null at the root, whose parent is not a View.
        View view = AppHost.withText(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap shows \"" + text + "\" in " + texts(root));
        }
        // performClick runs the listener directly. The main looper is then idled so that anything
        // the click posted has run before the caller checks.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list cell that shows this text: a touch on its content, which carries the cell's listener. */
    public static void tapCell(View root, String text) {
        View cell = AppHost.withText(root, text);
        // findViewById searches a view and its descendants, so the climb stops at the lowest
        // ancestor that contains a content_container; that is the cell holding the text.
        while (cell != null && cell.findViewById(R.id.content_container) == null) {
            cell = cell.getParent() instanceof View ? (View) cell.getParent() : null;
        }
        if (cell == null) {
            throw new AssertionError("no cell shows \"" + text + "\" in " + texts(root));
        }
        AppHost.tap(cell.findViewById(R.id.content_container));
    }

    /** Whether the view is shown whole within the screen (not scrolled or paged off it). */
    public static boolean onScreen(View view) {
        // getGlobalVisibleRect fills seen with the visible part and returns false when none of the
        // view is visible. A clipped view fails the size test: a 100×50 view half scrolled off
        // gives a 100×25 rect and is not on screen.
        Rect seen = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }

    /** A finger drags the scrolling view (a third of it at a time) until the target is on screen. */
    public static void bringOnScreen(View scroller, View target) {
        // A horizontal scroll view is dragged along x, any other scroller along y.
        boolean across = scroller instanceof HorizontalScrollView;
        // At most 20 drags. The target is checked before each one, so a target already wholly
        // visible causes no drag at all.
        for (int drag = 0; drag < 20 && !onScreen(target); drag++) {
            int[] at = new int[2];
            int[] origin = new int[2];
            target.getLocationInWindow(at);
            scroller.getLocationInWindow(origin);
            // beyond is the target's offset from the scroller's top-left corner in window
            // coordinates. When it is positive, the finger moves by a negative step so the content
            // scrolls forward, and otherwise by a positive one. For example, a scroller 600 px
            // tall gives a step of -200 for a target below its corner.
            int beyond = across ? at[0] - origin[0] : at[1] - origin[1];
            float step = (beyond > 0 ? -1 : 1) * (across ? scroller.getWidth() : scroller.getHeight()) / 3f;
            // Every drag starts at the scroller's centre.
            float x = scroller.getWidth() / 2f;
            float y = scroller.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            scroller.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // Ten moves 20 ms apart carry the finger a tenth of the step each: -20, -40 … -200 px
            // for a step of -200.
            for (int move = 1; move <= 10; move++) {
                scroller.dispatchTouchEvent(MotionEvent.obtain(down, down + move * 20, MotionEvent.ACTION_MOVE,
                        x + (across ? step * move / 10 : 0), y + (across ? 0 : step * move / 10), 0));
            }
            // held still before it is lifted (a held finger still reports), so the drag ends where it stopped (no fling)
            scroller.dispatchTouchEvent(MotionEvent.obtain(down, down + 480, MotionEvent.ACTION_MOVE,
                    x + (across ? step : 0), y + (across ? 0 : step), 0));
            scroller.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP,
                    x + (across ? step : 0), y + (across ? 0 : step), 0));
            // Idling the main looper lets the scroll take effect before onScreen is checked again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!onScreen(target)) {
            throw new AssertionError("not brought on screen by dragging " + scroller);
        }
    }

    /**
     * Picks an option of a spinner as a finger does: the spinner tapped (again if a reload of its
     * page closed its popup), then the option in its popup list.
     */
    public static void pick(Spinner spinner, String option) throws InterruptedException {
        // The condition is polled repeatedly. While the latest popup is missing, closed or
        // anchored to another spinner, the spinner is tapped again if it is wholly on screen, and
        // the poll reports not done. It finishes once the open popup's list shows the option.
        AppHost.idleUntil(() -> {
            ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
            if (popup == null || !popup.isShowing() || popup.getAnchorView() != spinner) {
                if (onScreen(spinner)) {
                    spinner.performClick();
                }
                return false;
            }
            return AppHost.withText(popup.getListView(), option) != null;
        });
        ListView options = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // getPositionForView gives an adapter position, while getChildAt takes an index among the
        // visible children, hence the subtraction. With first visible position 2 and the option at
        // position 5, child 3 is clicked.
        int position = options.getPositionForView(AppHost.withText(options, option));
        options.performItemClick(options.getChildAt(position - options.getFirstVisiblePosition()), position, options.getItemIdAtPosition(position));
    }

    /** Waits until the screen (a fragment, once shown) shows this text; else fails with what it shows. */
    public static void waitForText(Supplier<? extends Fragment> screen, String text) throws Exception {
        try {
            // The supplier is called afresh on each poll because the fragment may not be added yet
            // or may be replaced. A null fragment or view just means not yet.
            AppHost.idleUntil(() -> screen.get() != null && screen.get().getView() != null && AppHost.hasText(screen.get().getView(), text));
        } catch (AssertionError e) {
            // The failure from idleUntil is replaced by one naming the texts the screen shows and
            // the requests the test server received. This separates missing data from a missing
            // view.
            throw new AssertionError("\"" + text + "\" not shown in " + (screen.get() == null ? null : texts(screen.get().getView()))
                    + "; requests: " + AppHost.server().requests());
        }
    }

    /** Turns the main looper frame by frame, drawing the window, until done (animations run on draw). */
    public static void frames(MainActivity activity, BooleanSupplier done) {
        // An off-screen 360×640 bitmap canvas is enough to run the decor view's draw pass, which
        // advances the animations.
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
        // done is checked before every frame, so a condition that is already true costs no frame.
        // 300 frames of 16 ms each give 4.8 s of looper time before giving up.
        for (int frame = 0; frame < 300 && !done.getAsBoolean(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("not reached in 300 frames");
        }
    }

    /** Serves a document of the services tests at radio/feeds/PATH. */
    public static void serve(String path, String servicesDocument) throws Exception {
        // The path is joined under radio/feeds and normalized, so ".." climbs out:
        // "../stations.json" becomes radio/stations.json.
        AppHost.document(java.nio.file.Paths.get("radio/feeds", path).normalize().toString(), resource(SERVICES + servicesDocument));
    }

    /** The navigator MainFragment moves between screens with. */
    public static ModalFragmentController navigator(MainActivity activity) throws Exception {
        // Read by reflection from MainFragment's private contentNavigator field. Renaming that
        // field makes getDeclaredField throw NoSuchFieldException, and with no MainFragment in the
        // activity, field.get throws NullPointerException.
        java.lang.reflect.Field field = MainFragment.class.getDeclaredField("contentNavigator");
        field.setAccessible(true);
        return (ModalFragmentController) field.get(AppHost.find(activity, MainFragment.class));
    }

    /** The texts a view shows, for the failure messages. */
    public static String texts(android.view.View view) {
        // Walks the tree depth-first and appends each TextView's text followed by "|"; other
        // leaves add nothing. A group holding "A" and "B" gives "A|B|", and a screen with no text
        // gives an empty string.
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    static String resource(String name) throws Exception {
        // Reads the whole classpath resource as UTF-8, and try-with-resources closes the stream.
        try (InputStream in = BrowseHost.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
