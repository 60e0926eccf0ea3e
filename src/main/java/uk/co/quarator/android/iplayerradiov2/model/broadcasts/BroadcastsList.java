/*
 * Wraps a list of broadcasts without copying it and gives indexed access and iteration. It also
 * carries an optional validity date, which NowNext uses as the time for its live check.
 */
package uk.co.quarator.android.iplayerradiov2.model.broadcasts;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class BroadcastsList implements Iterable<Broadcast> {

    /**
     * Every createEmpty caller gets this one instance, so a validity date set on it is shared by
     * all of them.
     */
    private static final BroadcastsList sEmptyBroadcasts = new BroadcastsList(new ArrayList<Broadcast>());

    public static BroadcastsList createEmpty() {
        return sEmptyBroadcasts;
    }

    private final List<Broadcast> broadcasts;
    /**
     * Null until setValidity is called.
     */
    private Date validDate;

    public BroadcastsList(List<Broadcast> broadcasts) {
        this.broadcasts = broadcasts;
    }

    public int getBroadcastsCount() {
        return this.broadcasts.size();
    }

    public Broadcast getBroadcast(int location) {
        return broadcasts.get(location);
    }

    @Override
    public Iterator<Broadcast> iterator() {
        return broadcasts.iterator();
    }

    public void setValidity(Date d)
    {
        this.validDate = d;
    }

    public Date getValidDate()
    {
        return this.validDate;
    }
}
