/*
 * Feeds fixed strings through LabelCleaner and compares the exact results, one assertion for each
 * key rule, with EchoDebug disabled before each test.
 */
package uk.co.quarator.analytics.label;

import org.junit.Before;
import org.junit.Test;

import uk.co.quarator.echo.util.EchoDebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LabelCleanerTest {

    private final LabelCleaner cleaner = new LabelCleaner();

    @Before
    public void debugOff() {
        EchoDebug.disable();
    }

    @Test
    public void eachKeyIsCleanedByItsRule() {
        // Counter names are lowercased and stripped of punctuation, repeated dots are merged and
        // ".page" is appended. A null name gives a placeholder.
        assertEquals("news.sport.page", cleaner.cleanCountername(" News..Sport! "));
        assertEquals("no.name.page", cleaner.cleanCountername(null));
        assertEquals("top_gear", cleaner.cleanLabel("  Top Gear!"));
        assertNull(cleaner.cleanLabel("   "));
        assertEquals("radio-player-2", cleaner.cleanValue("app_name", " Radio Player 2! "));
        // Other keys only swap "|" for "!", while bbc_hid is kept exactly as given, spaces
        // included.
        assertEquals("A!b c", cleaner.cleanValue("any_key", "A|b c"));
        assertEquals(" Keep|It ", cleaner.cleanValue("bbc_hid", " Keep|It "));
        assertEquals("my_page.page", cleaner.cleanValue("name", "My Page"));
        assertEquals("a_b$c", cleaner.normalizeSpaces(" [a  b]&c"));
    }
}
