/*
 * Debounces page-tracking reports to StatsReporter. Each scheduleSearch cancels any still-pending
 * report and posts a new one 100 ms later, so a burst of calls inside that window reports only the
 * last query. The Handler is created on the first call and uses the calling thread's Looper. Two
 * static helpers format playback-state and station-id strings.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import android.os.Handler;
import android.support.v4.app.Fragment;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playericon.PlayerAction;

public final class SearchScheduler {

    /**
     * The report posted most recently, kept so the next call can cancel it.
     */
    private SearchTask pendingTask;
    private final Fragment fragment;
    private final StatsReporter statsReporter;
    /**
     * Created lazily on first schedule, so it binds to the Looper of the thread that first
     * schedules.
     */
    private Handler handler;


    public SearchScheduler(Fragment fragment) {
        this.fragment = fragment;
        this.statsReporter = StatsReporter.getInstance(fragment.getActivity());
    }

    public String playbackStateName(PlayerAction playerAction) {
        // Any action other than PLAY, including null, gives "pause".
        return (playerAction == PlayerAction.PLAY) ? "play" : "pause";
    }
    
    public static String sanitizeId(String stationId) {
        // Replaces each character other than a letter, digit or underscore with an underscore; for
        // example, "radio-1 x" becomes "radio_1_x".
        return stationId.replaceAll("\\W", "_");
    }

   public StatsReporter getStatsReporter() {
        return statsReporter;
    }
    
   
   public void scheduleSearch(String query, StringMap stats) {
       if (handler == null) {
           handler = new Handler();
       }

       if (pendingTask != null) {
           handler.removeCallbacks(pendingTask);
       }

       // The reporter is looked up again from the fragment's activity at scheduling time.
       StatsReporter statsReporter = StatsReporter.getInstance(fragment.getActivity());
       pendingTask = new SearchTask(query, statsReporter, stats);
       handler.postDelayed(pendingTask, 100);
   }

   
  private class SearchTask implements Runnable {
       
       String query;
       StatsReporter statsReporter;
       StringMap stats;

       SearchTask(String query, StatsReporter statsReporter) {
           this.query = query;
           this.statsReporter = statsReporter;
       }

       SearchTask(String query, StatsReporter statsReporter, StringMap stats) {
           this(query, statsReporter);
           this.stats = stats;
       }

       /**
        * Reports the query as the page name, adding the stats map only when one was supplied.
        */
       public void run() {
           if (stats == null) {
               statsReporter.trackPage(query);
           } else {
               statsReporter.trackPage(query, stats);
           }
       }
       
   }


}
