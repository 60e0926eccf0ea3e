package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import uk.co.quarator.android.iplayerradiov2.application.AppHost;
import uk.co.quarator.android.iplayerradiov2.application.BBCiPlayerRadioApp;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations.HomeFragment;

/**
 * For the browse jobs' tests: the start of AppHost on a config that also names the browse
 * endpoints (those of the services tests' config, on /radio/feeds/), then the app's own navigator,
 * the one MainFragment moves between screens with.
 */
public final class BrowseHost {

    private static final String CONFIG = "radio/android/2.15.7/config.json";
    private static final String SERVICES = "/uk/co/quarator/android/iplayerradiov2/modelServices/";

    /** The endpoints of these jobs that the services tests' config doesn't name. */
    private static final String MORE = "{\"programmeClips\": {\"baseUrl\": \"http://localhost:8765/radio/feeds/clips.json\","
            + " \"dynamicParams\": [{\"key\": \"tlecId\", \"value\": \"pid\"}, {\"key\": \"page\", \"value\": \"page\"}]},"
            + " \"stationClips\": {\"baseUrl\": \"http://localhost:8765/radio/feeds/clips.json\","
            + " \"dynamicParams\": [{\"key\": \"stationId\", \"value\": \"sid\"}, {\"key\": \"page\", \"value\": \"page\"}]},"
            + " \"categorySearchPopularRMS\": {\"baseUrl\": \"http://localhost:8765/radio/feeds/category-popular.json\","
            + " \"staticParams\": [{\"name\": \"limit\", \"values\": [\"10\"]}],"
            + " \"dynamicParams\": [{\"key\": \"category\", \"value\": \"category\"}, {\"key\": \"offset\", \"value\": \"offset\"}]},"
            + " \"trackImage\": {\"baseUrl\": \"http://localhost:8765/radio/feeds/img/{imageSize}/{recordId}.jpg\"},"
            + " \"favouritesGet\": {\"baseUrl\": \"http://localhost:8765/radio/feeds/favourites/{programmeType}/{tlecId}\"}}";

    private BrowseHost() {
    }

    /** Starts the app, as the launcher does, and waits for the stations list. */
    public static MainActivity start() throws Exception {
        JSONObject config = new JSONObject(new String(Files.readAllBytes(AppHost.documents().resolve(CONFIG)), StandardCharsets.UTF_8));
        JSONObject endpoints = config.getJSONObject("endpoints");
        JSONObject browse = new JSONObject(resource(SERVICES + "config.json")).getJSONObject("endpoints");
        JSONObject clips = new JSONObject(MORE);
        for (Iterator<String> keys = clips.keys(); keys.hasNext(); ) {
            String key = keys.next();
            browse.put(key, clips.get(key));
        }
        for (Iterator<String> keys = browse.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!endpoints.has(key)) {
                endpoints.put(key, browse.get(key));
            }
        }
        AppHost.document(CONFIG, config.toString());
        MainActivity activity = AppHost.launch().get();
        BBCiPlayerRadioApp app = (BBCiPlayerRadioApp) RuntimeEnvironment.getApplication();
        AppHost.idleUntil(app::isInitialized);
        AppHost.idleUntil(() -> AppHost.find(activity, HomeFragment.class) != null);
        return activity;
    }

    /** Serves a document of the services tests at radio/feeds/PATH. */
    public static void serve(String path, String servicesDocument) throws Exception {
        AppHost.document(java.nio.file.Paths.get("radio/feeds", path).normalize().toString(), resource(SERVICES + servicesDocument));
    }

    /** The navigator MainFragment moves between screens with. */
    public static ModalFragmentController navigator(MainActivity activity) throws Exception {
        java.lang.reflect.Field field = MainFragment.class.getDeclaredField("contentNavigator");
        field.setAccessible(true);
        return (ModalFragmentController) field.get(AppHost.find(activity, MainFragment.class));
    }

    /** The texts a view shows, for the failure messages. */
    public static String texts(android.view.View view) {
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
        try (InputStream in = BrowseHost.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
