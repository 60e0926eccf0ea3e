/*
 * Exercises AlarmDataStore against its real content provider. setUp registers that provider with
 * Robolectric under the provider's own authority, so the store's queries reach it. The test
 * inserts two fixture alarms, reads them back field by field, then updates and deletes by id and
 * checks what remains.
 */
package uk.co.quarator.android.iplayerradio.alarm.data.store;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

import uk.co.quarator.android.iplayerradio.alarm.data.AlarmData;
import uk.co.quarator.android.iplayerradio.alarm.data.provider.AlarmDataContentProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlarmDataStoreTest {

    private AlarmDataStore mStore;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(AlarmDataContentProvider.class, AlarmDataContentProvider.getAuthority(context));
        mStore = new AlarmDataStore(context);
    }

    /**
     * Builds an unsaved alarm with id -1, the given hour, minute 30, days 1, 3 and 5, snooze 9 and
     * one extra station value.
     */
    private static AlarmData alarm(int hour, boolean active) {
        HashMap<String, String> station = new HashMap<String, String>();
        station.put("alarm_station_id", "radio2");
        return new AlarmData(-1, hour, 30, new int[] {1, 3, 5}, active, null, 9, 1000L, station);
    }

    @Test
    public void alarmsAreStoredReadUpdatedAndDeletedThroughTheProvider() {
        AlarmData first = alarm(7, true);
        // Inserting writes the new row id back onto the object passed in, so first.getId() is
        // positive afterwards.
        mStore.insertAlarm(first);
        mStore.insertAlarm(alarm(8, false));
        assertTrue(first.getId() > 0);

        List<AlarmData> alarms = mStore.queryAlarms();
        assertEquals(2, alarms.size());
        // Rows come back in insertion order, so index 0 is the 07:30 alarm.
        AlarmData read = alarms.get(0);
        assertEquals(first.getId(), read.getId());
        assertEquals(7, read.getHour());
        assertEquals(30, read.getMinute());
        assertArrayEquals(new int[] {1, 3, 5}, read.getDays());
        assertTrue(read.isActive());
        assertNull(read.getActivity());
        assertEquals(9, read.getSnooze());
        assertEquals("radio2", read.getValue("alarm_station_id"));

        // The update is matched by the first alarm's id. It clears the days and the extra values
        // and turns the alarm off.
        AlarmData changed = new AlarmData((int) first.getId(), 6, 45, new int[0], false, null, 5, 2000L, null);
        mStore.updateAlarm(changed);
        // The delete uses the copy that was read back, which carries the stored id of the 08:30
        // alarm.
        mStore.deleteAlarm(alarms.get(1));

        alarms = mStore.queryAlarms();
        assertEquals(1, alarms.size());
        assertEquals(6, alarms.get(0).getHour());
        assertFalse(alarms.get(0).isActive());
    }
}
