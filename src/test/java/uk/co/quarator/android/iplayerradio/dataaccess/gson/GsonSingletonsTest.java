/*
 * Reads JSON strings with the shared Gson instance from GsonSingletons. One test checks how the
 * instance turns date strings with different offset forms into Date values. The other checks how
 * it maps category JSON, including nested narrower categories, into the model.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.gson;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

import uk.co.quarator.android.iplayerradio.model.Category;
import uk.co.quarator.android.iplayerradio.model.categories.Categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GsonSingletonsTest {

    private final Gson mGson = GsonSingletons.getGsonWithIonDateDeserialiser();

    @Test
    public void ionDatesAreReadWithAnyOffsetForm() {
        // All three strings name the same instant: 10:00 at +01:00 equals 09:00 UTC, whether the
        // offset is written with a colon, without one, or as Z.
        long expected = 1398934800000L; // 2014-05-01T09:00:00Z
        assertEquals(expected, mGson.fromJson("\"2014-05-01T10:00:00+01:00\"", Date.class).getTime());
        assertEquals(expected, mGson.fromJson("\"2014-05-01T10:00:00+0100\"", Date.class).getTime());
        assertEquals(expected, mGson.fromJson("\"2014-05-01T09:00:00Z\"", Date.class).getTime());
        // Text that is not a date yields null instead of throwing.
        assertNull(mGson.fromJson("\"yesterday\"", Date.class));
    }

    @Test
    public void categoriesKeepTheirTypeAndNarrowerCategories() {
        // The type strings map to Category.Type values, and the nested narrower array is read into
        // child categories.
        Categories categories = mGson.fromJson("{\"categories\":[{\"id\":\"music\",\"type\":\"genre\",\"title\":\"Music\","
                + "\"narrower\":[{\"id\":\"jazz\",\"type\":\"genre\",\"title\":\"Jazz\"}]},"
                + "{\"id\":\"docs\",\"type\":\"format\",\"title\":\"Documentaries\"}]}", Categories.class);
        Category music = categories.getCategories().get(0);
        assertEquals(Category.Type.GENRE, music.getType());
        assertEquals("jazz", music.getNarrower().get(0).getId());
        assertEquals(Category.Type.FORMAT, categories.getCategories().get(1).getType());
    }
}
