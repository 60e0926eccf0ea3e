/*
 * Sets up the device and the feed server that the app tests start the app against. documents()
 * copies the feed folder into a temp folder and starts one FeedServer on it. The server is also
 * kept in a system property, so a later Robolectric sandbox, whose own static fields start out
 * empty, can stop it before starting its own; server(), requested() and document() all go through
 * documents(). install() must come before each start: it sets the device's ID and permissions,
 * nulls static state, and resets the media and service state that played() and runServices() read.
 * idleUntil() and settle() turn the main looper while the app's own threads work, and the view
 * helpers find, tap and draw what the app shows.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.FeedServer;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.MainActivity;
import uk.co.quarator.auth.AuthToolkit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, for the tests: the stand-in server on a copy of the feed documents
 * (src/test/resources/feeds, one server for the whole run), what a device gives an installed app
 * (an ANDROID_ID, the manifest's install-time permissions, a fresh process: no sign-in toolkit
 * or stats reporter left from an earlier Application of this JVM), the launcher intent, the main
 * looper turned until the app has done its work, and the screens drawn to PNGs under target/screens.
 */
public final class AppHost {

    /** The device the screens are drawn for. */
    public static final String SCREEN = "w360dp-h640dp-mdpi";
    /**
     * Upper bound for idleUntil: after 20000 ms the wait fails with an AssertionError rather than
     * hanging the run.
     */
    private static final long TIMEOUT_MS = 20000;
    /**
     * Held per sandbox class loader: null in each new Robolectric sandbox until documents() runs
     * there, even while a server from an earlier sandbox is still listening.
     */
    private static FeedServer server;
    private static Path documents;

    /** Install-time (normal) permissions of the manifest, which a device grants at install. */
    private static final String[] INSTALL_PERMISSIONS = {
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK,
            Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
    };

    private AppHost() {
    }

    /** The folder the server serves; tests may change its documents. */
    public static synchronized Path documents() throws Exception {
        // Only the first call in a sandbox does the setup below; later calls return the same
        // folder, and synchronized keeps two threads from starting two servers.
        if (server == null) {
            documents = Files.createTempDirectory("feeds");
            // The resources are copied, not served in place, so document() can change the served
            // files without touching the test resources.
            copy(Paths.get(AppHost.class.getResource("/feeds").toURI()), documents);
            // System properties live in the JVM's System class, which every sandbox shares, so
            // this finds a server that an earlier test class started.
            Object earlier = System.getProperties().get(FeedServer.class.getName());
            if (earlier != null) {
                // started in another Robolectric sandbox, by a test class that has finished
                earlier.getClass().getMethod("stop").invoke(earlier);
            }
            server = FeedServer.start(documents);
            // Stored for the next sandbox's check above. Its FeedServer class comes from another
            // class loader, which is why the stop there goes through reflection.
            System.getProperties().put(FeedServer.class.getName(), server);
            server.trustInThisJvm();
            // No sandbox stops its own server, so this hook stops the last one when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
        return documents;
    }

    /**
     * Calls documents() for its side effect, so the server has always been started by the time it
     * is returned.
     */
    public static FeedServer server() throws Exception {
        documents();
        return server;
    }

    /** Whether the server has been asked for a path holding this text. */
    public static boolean requested(String pathPart) {
        // Reads server directly, so documents(), server(), install() or launch() must already have
        // run in this sandbox. The match is a plain substring, so "config.json" matches any config
        // path.
        for (String request : server.requests()) {
            if (request.contains(pathPart)) {
                return true;
            }
        }
        return false;
    }

    /** The fragment of this class shown in the activity, at any depth, or null. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Searches depth first: each added fragment is checked, then its child fragments, before the
     * next sibling, so the first match in that order wins. Fragments that are not added are
     * neither returned nor searched.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Writes (or with null, removes) one feed document, by its path below the served folder. */
    public static void document(String path, String content) throws Exception {
        // The path is relative to the served folder, e.g. "a/b.json" becomes documents/a/b.json,
        // and parent folders are created as needed.
        Path file = documents().resolve(path);
        if (content == null) {
            // Deleting a missing document is no error, so cleanup code can call this every time.
            Files.deleteIfExists(file);
        } else {
            Files.createDirectories(file.getParent());
            Files.write(file, content.getBytes("UTF-8"));
        }
    }

    /** Starts the app as a device does when its launcher icon is tapped, and waits until loaded. */
    public static ActivityController<MainActivity> launch() throws Exception {
        // install() comes first so the device state is in place before the activity is created.
        // setup() runs create, start, resume and visible in one call; tests then wait for loading
        // with idleUntil.
        install();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller;
    }

    /** What the device holds before the app's first start in a new process. */
    public static void install() throws Exception {
        // Sends Robolectric's log output to standard output, so the app's log lines appear in the
        // test output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        documents();
        Application application = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so every start sees the same device ID.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shadowOf(application).grantPermissions(INSTALL_PERMISSIONS);
        // The Application may already have run in this JVM, so these classes have their static
        // fields nulled to behave as in a new process.
        freshProcess(AuthToolkit.class);
        freshProcess(StatsReporter.class);
        playsStreams(application);
    }

    /** Length that Robolectric's MediaPlayer gives each stream it is handed. */
    private static final int STREAM_MS = 30 * 60 * 1000;
    /**
     * Holds one controller per service class, so a second start of the same service reuses its
     * instance; it is cleared by each install().
     */
    private static final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    /**
     * Start ID handed to onStartCommand. It is never reset, so IDs keep rising across the run: 1,
     * 2, 3 and so on.
     */
    private static int starts;
    /**
     * Set by the media info provider each time a player is given a data source; null until then.
     */
    private static DataSource played;

    /**
     * A device's player plays what it is given and the audio manager then reports music: every
     * URL gets its media info (a duration), and a player that starts playing sets music active.
     */
    private static void playsStreams(Application application) {
        // Controllers from an earlier start hold services of an earlier Application, so they are
        // dropped.
        services.clear();
        AudioManager audio = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        // Each start begins with no music active, whatever an earlier test left.
        shadowOf(audio).setIsMusicActive(false);
        // Robolectric asks this provider for every data source a player is given, so no URL fails
        // for lack of media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played = source;
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(STREAM_MS, 0);
            // At 1 ms into playback, the music-active flag takes the player's real state: true if
            // it is playing, false if it was, for example, paused before then.
            info.scheduleEventAtOffset(1, (player, shadow) -> shadowOf(audio).setIsMusicActive(shadow.isReallyPlaying()));
            return info;
        });
    }

    /** The file or stream the app last gave a player. */
    public static DataSource played() {
        return played;
    }

    /** Runs the services the app has started, as the system does: each created once, then given each start. */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains the queue of started-service intents; each call removes one. A service that
        // starts another while handling a command is therefore also run before the loop ends.
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            // Needs an explicit intent, whose component names the service class.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> service = (ServiceController<? extends Service>) services.get(type);
            if (service == null) {
                // create() runs onCreate once, with the first intent as the controller's intent.
                service = Robolectric.buildService(type, intent).create();
                services.put(type, service);
            }
            // Each intent is delivered with flags 0 and the next start ID.
            service.withIntent(intent).startCommand(0, ++starts);
        }
    }

    /** A new process starts with the class's static state unset. */
    static void freshProcess(Class<?> type) throws IllegalAccessException {
        // Only static, non-final reference fields are nulled: final fields are skipped and
        // primitives cannot take null, so a static int keeps its value. getDeclaredFields covers
        // private fields but not inherited ones.
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** Turns the main looper (the app's background work runs on its own threads) until done. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Uses a wall-clock deadline, because the awaited work runs on other threads that idling
        // the looper does not advance.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Idling first means a condition met by already queued main-thread work returns in the
            // first round, without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in " + TIMEOUT_MS + " ms");
            }
            // The 20 ms pause gives the app's own threads time to post their results to the main
            // looper.
            Thread.sleep(20);
        }
    }

    /** Lets the app's pending work finish (no condition to wait for). */
    public static void settle(long millis) throws InterruptedException {
        // With millis 0 the loop is skipped and only the final idle runs, which delivers what is
        // already queued, such as a sent broadcast.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // This last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window to target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        // The decor view is the window's root, so the whole window is drawn.
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Draws a screen (a fragment's view) to target/screens/NAME.png. */
    public static File screenshot(Fragment screen, String name) throws IOException {
        // getView() is null until the fragment has created its view, so this needs a fragment
        // whose view exists.
        return screenshot(screen.getView(), name);
    }

    /** Whether the view, or one inside it, shows this text. */
    public static boolean hasText(View view, String text) {
        return withText(view, text) != null;
    }

    /** The view, or one inside it, that shows this text, or null. */
    public static View withText(View view, String text) {
        // Compares the whole text exactly and case-sensitively, so "Breakfast" does not match
        // "Breakfast Show". String.valueOf turns null text into "null".
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        // The loop condition also guards the cast: for a view that is not a group, the loop ends
        // at once. Children are searched in index order, depth first, and the first match is
        // returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger's tap on the view: down and up at its centre (list cells act on the touch itself). */
    public static void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        // The coordinates are the view's own, measured from its top-left corner, because the
        // events go straight to the view.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Same down time, with the event 50 ms later: a short press, so the view sees a tap rather
        // than a long press.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the touch handling posted to the main looper, such as a posted click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the screen where the view is: the window hands it to what is drawn there. */
    public static void tapOnScreen(View view) {
        int[] at = new int[2];
        // Converts to window coordinates: a 360 by 48 view at (0, 100) gives x 180 and y 124.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // Dispatching from the root lets hit testing pick the receiver, so a view drawn over this
        // one gets the tap.
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws a view (a dialog's window) to target/screens/NAME.png. */
    public static File screenshot(View root, String name) throws IOException {
        // A view that was never laid out has width and height 0. The 360 by 640 fallback matches
        // SCREEN at mdpi, where 1 dp is 1 px.
        int width = root.getWidth() > 0 ? root.getWidth() : 360;
        int height = root.getHeight() > 0 ? root.getHeight() : 640;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills with white first, so transparent areas do not come out transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File folder = new File("target/screens");
        folder.mkdirs();
        File file = new File(folder, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality of 100 does not matter for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Files.walk lists each folder before its contents, so the target folder exists before any
     * file is copied into it.
     */
    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Resolving the relative path as a string keeps this working when from and to are
                // on different file systems. The root itself relativizes to the empty path and
                // maps to to.
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // REPLACE_EXISTING lets the copy overwrite files already in the target.
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
