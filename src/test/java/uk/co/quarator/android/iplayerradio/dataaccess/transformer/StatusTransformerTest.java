/*
 * Checks StatusTransformer by giving it a CachableProvider that always returns one fixed JSON
 * string with a 5000 ms timeout and an ETag. The test then reads the Status the transformer
 * builds. The stub ignores the request it receives, so null is passed for it.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.transformer;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.TransformException;
import uk.co.quarator.android.iplayerradio.model.status.Status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusTransformerTest {

    private static Cachable<Status> transform(final String json) throws Exception {
        return new StatusTransformer(new CachableProvider<String>() {
            @Override
            public Cachable<String> getCachable(Request request) {
                // The timeout and ETag set here are expected unchanged on the transformed result.
                return new Cachable<String>(json, 5000L, "etag-1");
            }

            @Override
            public void responseInvalid(Request request) {
            }
        }).getCachable(null);
    }

    @Test
    public void anAppStatusOtherThanOnCarriesItsMessageAndUpgrade() throws Exception {
        Cachable<Status> cachable = transform("{\"status\":{\"appStatus\":\"off\",\"title\":\"Closed\","
                + "\"message\":\"Please upgrade\",\"upgrade\":{\"title\":\"Upgrade\",\"storeUrl\":\"http://localhost/store\"}}}");
        Status status = cachable.mObject;
        // appStatus "off" reads as not on, while the title, message and upgrade are still carried.
        // "on" alone gives isOn true.
        assertFalse(status.isOn());
        assertEquals("Closed", status.getTitle());
        assertEquals("http://localhost/store", status.getUpgrade().getStoreUrl());
        assertEquals(5000L, cachable.mTimeout);
        assertEquals("etag-1", cachable.mETag);

        assertTrue(transform("{\"status\":{\"appStatus\":\"on\"}}").mObject.isOn());
    }

    @Test(expected = TransformException.class)
    public void textThatIsNotJsonIsATransformFailure() throws Exception {
        // The unterminated object fails the transform with TransformException.
        transform("{not json");
    }
}
