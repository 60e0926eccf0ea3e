package uk.co.quarator.android.iplayerradio.model.onnext;

import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Broadcast;

public class OnNext {
	private List<Broadcast> broadcasts;
    
    /**
     * Skips broadcasts without start or end times, any broadcast airing now, including at its
     * exact start or end, and any that has already ended. Among the rest it returns the earliest
     * start, or null if none remain.
     */
    public Broadcast getNextBroadcast() {
        Broadcast nextBroadcast = null;
        Date now = new Date();
        
        // pick the broadcast that is not on now, has not ended and has the earliest start
        for(Broadcast broadcast : broadcasts) {
            Date start = broadcast.getStart();
            Date end = broadcast.getEnd();
            
            if(start == null || end == null) {
                continue;
            }
            
            long starttime = start.getTime();
            long nowtime = now.getTime();
            long endtime = end.getTime();
            
            boolean onNow = starttime <= nowtime && nowtime <= endtime;
            
            if(!onNow && nowtime < endtime) {
                if(nextBroadcast == null) {
                    nextBroadcast = broadcast;
                    continue;
                }
                else if(starttime < nextBroadcast.getStart().getTime()) {
                    nextBroadcast = broadcast;
                }
            }
        }
        
        return nextBroadcast;
    }
}
