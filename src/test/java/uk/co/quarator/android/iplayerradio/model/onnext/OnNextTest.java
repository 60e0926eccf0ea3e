/*
 * Parses an OnNext through the app's Gson with its date deserialiser, from JSON keyed by the
 * model's field names. One broadcast ended long ago and one starts far ahead, so getNextBroadcast
 * must skip the ended one whatever today's date is.
 */
package uk.co.quarator.android.iplayerradio.model.onnext;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradio.dataaccess.gson.GsonSingletons;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnNextTest {

    @Test
    public void aProgrammeThatHasAlreadyEndedIsNotTheNextOne() {
        OnNext onNext = GsonSingletons.getGsonWithIonDateDeserialiser().fromJson("{\"broadcasts\":["
                + "{\"mStart\":\"2000-01-01T09:00:00Z\",\"mEnd\":\"2000-01-01T10:00:00Z\",\"mEpisodeId\":\"ended\"},"
                + "{\"mStart\":\"2999-01-01T09:00:00Z\",\"mEnd\":\"2999-01-01T10:00:00Z\",\"mEpisodeId\":\"upcoming\"}]}",
                OnNext.class);
        assertEquals("upcoming", onNext.getNextBroadcast().getEpisodeId());
    }
}
