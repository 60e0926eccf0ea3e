/*
 * Checks the stores that persist Download records: PrefsStore on shared preferences, MemoryStore
 * in memory, and WriteThroughStore joining the two with an executor for its writes. The first test
 * writes through a serial executor and waits for it to drain. It then opens a fresh store on the
 * same preferences to act as a restart. The other tests pin the order and duplicate handling of
 * PrefsStore and MemoryStore on their own. Each download carries one metadata entry, and ids()
 * turns a list into the "[a, b]" form the assertions compare.
 */
package uk.co.quarator.cache;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import uk.co.quarator.download.Download;
import uk.co.quarator.download.ExecutorFactory;
import uk.co.quarator.download.SystemClock2;
import uk.co.quarator.download.SystemStopwatch;
import uk.co.quarator.download.TaskRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void writesReachThePreferencesAndSurviveARestart() throws Exception {
        // As DownloadManagerBuilder joins the stores for one queue.
        ExecutorService executor = ExecutorFactory.newSerialExecutor("test");
        // The memory store starts empty, so anything the restarted store finds later came from the
        // preferences.
        ItemStore<String, Download> store = new WriteThroughStore(new MemoryStore(), prefs(), executor);
        store.put(download("a", "title", "first"));
        store.put(download("b", "title", "second"));
        store.put(download("c", "title", "third"));
        store.remove("b");
        // Waiting for the executor to finish makes sure every queued write reached the preferences
        // before the restart.
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);

        // A fresh memory store and a direct executor over the same preferences act as the app
        // after a restart.
        ItemStore<String, Download> restarted = new WriteThroughStore(new MemoryStore(), prefs(), Runnable::run);
        assertEquals("[a, c]", ids(restarted.getAll()));
        assertEquals("third", restarted.get("c").getMetadata().get("title"));
        assertFalse(restarted.contains("b"));
        // The removal reached the preferences, not only the memory store.
        assertNull(prefs().get("b"));
    }

    @Test
    public void removingFromTheMiddleKeepsTheOrderOfTheRest() {
        PrefsStore<Download> prefs = prefs();
        for (String id : new String[]{"a", "b", "c", "d"}) {
            prefs.put(download(id, "n", null));
        }
        // Removing b and d keeps a and c in place, and e then goes after them.
        prefs.remove("b");
        prefs.remove("d");
        prefs.put(download("e", "n", null));
        assertEquals("[a, c, e]", ids(prefs.getAll()));
        // A null metadata value comes back as null.
        assertNull(prefs.get("a").getMetadata().get("n"));
    }

    @Test
    public void puttingAnIdAgainKeepsOneSlot() {
        PrefsStore<Download> prefs = prefs();
        prefs.put(download("a", "n", "1"));
        // A second put for a adds no slot; a keeps its first position ahead of b.
        prefs.put(download("a", "n", "2"));
        prefs.put(download("b", "n", null));
        assertEquals("[a, b]", ids(prefs.getAll()));
    }

    @Test
    public void removingAnUnknownIdKeepsTheRest() {
        PrefsStore<Download> prefs = prefs();
        prefs.put(download("a", "n", null));
        prefs.put(download("b", "n", null));
        // Removing an id the store does not hold leaves the rest unchanged.
        prefs.remove("x");
        assertEquals("[a, b]", ids(prefs.getAll()));
    }

    @Test
    public void theMemoryStoreKeepsTheFirstOfTwoWithOneId() {
        MemoryStore memory = new MemoryStore();
        memory.put(download("a", "v", "1"));
        // The second put with the same id is ignored, so the value stays "1".
        memory.put(download("a", "v", "2"));
        assertEquals(1, memory.getAll().size());
        assertEquals("1", memory.get("a").getMetadata().get("v"));
        memory.remove("a");
        assertTrue(memory.getAll().isEmpty());
    }

    private PrefsStore<Download> prefs() {
        // Every call makes a new PrefsStore over the same named preferences, so stores within one
        // test see each other's writes.
        return new PrefsStore<>("complete_downloads", app, new TaskRegistry());
    }

    private static Download download(String id, String key, String value) {
        HashMap<String, String> headers = new HashMap<>();
        // This map becomes the download's metadata; the second map passed in is left empty.
        headers.put(key, value);
        return new Download(id, headers, Collections.emptyMap(), new SystemStopwatch(new SystemClock2()));
    }

    /**
     * Lists the ids in the store's own order, as "[a, b]".
     */
    private static String ids(List<Download> downloads) {
        List<String> ids = new ArrayList<>();
        for (Download download : downloads) {
            ids.add(download.getId());
        }
        return ids.toString();
    }
}
