/*
 * Creates PersistentCookieStore instances on temporary directories, then opens a new store on the
 * same directories to show which cookies were written to disk. Persistent cookies with a positive
 * max age survive and session cookies do not. A cookie with max age 0 is either dropped or deletes
 * the stored cookie of the same name, and removeAll empties the persisted store.
 */
package de.ixravan.util.android;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.CookieHandler;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistentCookieStoreTest {

    @After
    public void tearDown() {
        // Clears the process-wide default CookieHandler after each test so no cookie handling
        // carries over into the next one.
        CookieHandler.setDefault(null);
    }

    @Test
    public void persistentCookiesOutliveTheStoreAndSessionCookiesDoNot() throws Exception {
        File dir = Files.createTempDirectory("cookies").toFile();
        File old = Files.createTempDirectory("old").toFile();
        PersistentCookieStore store = new PersistentCookieStore(dir, old, "radiosite");
        URI uri = new URI("https://ssl-radiosite.2cnt.net/j0=x");
        HttpCookie kept = new HttpCookie("i00", "abc");
        kept.setMaxAge(3600);
        kept.setPath("/");
        store.add(uri, kept);
        // An HttpCookie without setMaxAge has max age -1, which makes it a session cookie, so it
        // is not restored after reopening.
        store.add(uri, new HttpCookie("session", "1"));
        HttpCookie expired = new HttpCookie("gone", "2");
        // Max age 0 marks the cookie as already expired, so it is not stored.
        expired.setMaxAge(0);
        store.add(uri, expired);

        // Read through a different scheme and path; the kept cookie still matches because its path
        // is /.
        List<HttpCookie> restored = new PersistentCookieStore(dir, old, "radiosite").get(new URI("http://ssl-radiosite.2cnt.net/other"));
        assertEquals(1, restored.size());
        assertEquals("i00", restored.get(0).getName());
        assertEquals("abc", restored.get(0).getValue());
        // The restored max age is the remaining lifetime, slightly under the 3600 seconds set, not
        // a fresh or zero value.
        assertTrue(restored.get(0).getMaxAge() > 3590);

        store.removeAll();
        // removeAll also clears what was saved, so a reopened store has no cookies.
        assertTrue(new PersistentCookieStore(dir, old, "radiosite").getCookies().isEmpty());
    }

    @Test
    public void aCookieSetAgainKeepsItsNewValueAfterARestart() throws Exception {
        File dir = Files.createTempDirectory("cookies").toFile();
        File old = Files.createTempDirectory("old").toFile();
        PersistentCookieStore store = new PersistentCookieStore(dir, old, "radiosite");
        URI uri = new URI("https://ssl-radiosite.2cnt.net/j0=x");
        HttpCookie first = new HttpCookie("i00", "abc");
        first.setMaxAge(3600);
        store.add(uri, first);
        HttpCookie second = new HttpCookie("i00", "def");
        second.setMaxAge(3600);
        // The same name from the same URI replaces the first cookie, so only one cookie, with
        // value def, is restored.
        store.add(uri, second);

        List<HttpCookie> restored = new PersistentCookieStore(dir, old, "radiosite").get(uri);
        assertEquals(1, restored.size());
        assertEquals("def", restored.get(0).getValue());
    }

    @Test
    public void aCookieTheServerDeletesIsGoneAfterARestart() throws Exception {
        File dir = Files.createTempDirectory("cookies").toFile();
        File old = Files.createTempDirectory("old").toFile();
        PersistentCookieStore store = new PersistentCookieStore(dir, old, "radiosite");
        URI uri = new URI("https://ssl-radiosite.2cnt.net/j0=x");
        HttpCookie kept = new HttpCookie("i00", "abc");
        kept.setMaxAge(3600);
        store.add(uri, kept);
        HttpCookie deleted = new HttpCookie("i00", "");
        // An empty value with max age 0 deletes the stored i00 both in memory and in the saved
        // copy.
        deleted.setMaxAge(0);
        store.add(uri, deleted);

        assertTrue(store.get(uri).isEmpty());
        assertTrue(new PersistentCookieStore(dir, old, "radiosite").get(uri).isEmpty());
    }
}
