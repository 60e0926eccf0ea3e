/*
 * Picks the current and the following broadcast from a BroadcastsList once, at construction, and
 * keeps them. The first entry counts as now only if it is live at the list's validity date. Which
 * entry is next depends only on the list size. The checked getters throw when a slot is empty; the
 * unchecked ones return null.
 */
package uk.co.quarator.android.iplayerradiov2.model.broadcasts;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ConflictDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.InvalidDataException;

public class NowNext {
    private final Broadcast nowBroadcast;
    private final Broadcast nextBroadcast;

    public NowNext(BroadcastsList broadcasts) {
        nowBroadcast = getLiveBroadcast(broadcasts);
        nextBroadcast = getNextBroadcast(broadcasts);
    }

    public boolean hasNow() {
        return nowBroadcast != null;
    }

    public boolean hasNext() {
        return nextBroadcast != null;
    }

    /**
     * Throws ConflictDataException here, whereas a missing next throws InvalidDataException.
     */
    public Broadcast getNow() throws ConflictDataException {
        if (nowBroadcast == null) {
            throw new ConflictDataException();
        }
        return nowBroadcast;
    }

    public Broadcast getNowUnchecked()
    {
        return nowBroadcast;
    }

    public Broadcast getNext() throws InvalidDataException {
        if (nextBroadcast == null) {
            throw new InvalidDataException();
        }
        return nextBroadcast;
    }

    public Broadcast getNextUnchecked()
    {
        return nextBroadcast;
    }

    private static Broadcast getLiveBroadcast(BroadcastsList broadcasts) {
        if (broadcasts.getBroadcastsCount() > 0) {
            Broadcast firstBroadcast = broadcasts.getBroadcast(0);
            if (NowNext.isLive(firstBroadcast, broadcasts.getValidDate())) {
                return firstBroadcast;
            }
        }
        return null;
    }

    /**
     * Only lists of one or two entries give a next. With two it is entry 1; with one it is entry
     * 0, which may also be the now broadcast. An empty list or one of three or more yields null.
     */
    private static Broadcast getNextBroadcast(BroadcastsList broadcasts) {
        if (broadcasts.getBroadcastsCount() > 0) {
            if (broadcasts.getBroadcastsCount() == 2) {
                return broadcasts.getBroadcast(1);
            } else {
                if (broadcasts.getBroadcastsCount() == 1) {
                    return broadcasts.getBroadcast(0);
                }
            }
        }
        return null;
    }

    private static boolean isLive(Broadcast broadcast, Date date) {
        return (broadcast != null) && isWithinRange(date, broadcast.getStartDate(), broadcast.getEndDate());
    }

    private static boolean isWithinRange(Date now, Date startDate, Date endDate) {
        // Same rule as Broadcast.isLive(Date): a broadcast from 10:00 to 11:00 is live at 10:00
        // and at 10:59 but not at 11:00.
        return (startDate.before(now) || startDate.equals(now)) && endDate.after(now);
    }
}
