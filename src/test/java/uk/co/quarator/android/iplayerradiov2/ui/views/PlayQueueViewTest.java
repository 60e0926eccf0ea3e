/*
 * Lays out a PlayQueueViewImpl over a real PlayQueueImpl that holds three hand-made live entries,
 * with the second set as current. The test reads the view's RecyclerView by adapter position. The
 * Entry stub fixes the headings each row shows, so row text can be compared as heading/subheading
 * pairs. After setupList and a manual layout it checks the item count, the row text, and the view
 * type of the playing row against another row. It also checks that taps on a row and on the close
 * control reach their listeners.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeVersionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.LivePlayQueueEntry;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntry;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueImpl;
import uk.co.quarator.android.iplayerradiov2.ui.e.playqueue.PlayQueueView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.playqueue.PlayQueueViewImpl;

/**
 * The play queue panel: one row per queued item with its headings, the playing item set apart,
 * and a tap on a row reporting that item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayQueueViewTest {

    /**
     * A queued station with the headings the queue shows for it.
     */
    private static final class Entry implements PlayQueueEntry {
        /**
         * Ids and the playable are taken from a LivePlayQueueEntry built for the given station;
         * the kind flags are fixed to live, with no expiry and no podcast id.
         */
        private final LivePlayQueueEntry live;
        private final String heading;
        private final String subheading;

        Entry(String station, String heading, String subheading) {
            live = new LivePlayQueueEntry(new StationId(station));
            this.heading = heading;
            this.subheading = subheading;
        }

        @Override public Playable getPlayable() { return live.getPlayable(); }
        @Override public PlayableId getPlayableId() { return live.getPlayableId(); }
        @Override public StationId getStationId() { return live.getStationId(); }
        @Override public ProgrammeId getProgrammeId() { return live.getProgrammeId(); }
        @Override public ProgrammeVersionId getProgrammeVersionId() { return live.getProgrammeVersionId(); }
        @Override public boolean isLive() { return true; }
        @Override public boolean isOnDemandOrPodcast() { return false; }
        @Override public boolean isOnDemand() { return false; }
        @Override public boolean isPodcast() { return false; }
        @Override public String getHeadingForEntryInList() { return heading; }
        @Override public String getSubHeadingForEntryInList() { return subheading; }
        @Override public String getPodcastId() { return null; }
        @Override public boolean expires() { return false; }
        @Override public long getExpiryTime() { return 0; }
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, which would
     * throw here; the heading and subheading are joined with a slash, for example Radio
     * 1/Breakfast.
     */
    private static String heading(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.playqueue_item_heading)).getText() + "/"
                + ((TextView) row.findViewById(R.id.playqueue_item_subheading)).getText();
    }

    @Test
    public void listsTheQueueMarksThePlayingItemAndReportsTheOneTapped() {
        AppCompatActivity activity = ViewTestActivity.create();
        PlayQueueViewImpl view = ViewTestActivity.show(activity, new PlayQueueViewImpl(activity, null), 1080, 1800);
        PlayQueueImpl queue = new PlayQueueImpl();
        Entry first = new Entry("bbc_radio_one", "Radio 1", "Breakfast");
        Entry second = new Entry("bbc_radio_two", "Radio 2", "Drivetime");
        Entry third = new Entry("bbc_radio_three", "Radio 3", "Essential Classics");
        // The items go in as a mutable copy of the list, with the NULL context.
        queue.setItems(new ArrayList<PlayQueueEntry>(Arrays.asList(first, second, third)), PlayQueueContext.NULL);
        // Marks the second entry, matched by its playable id, as the one playing.
        queue.setCurrentItem(second.getPlayableId());
        final List<PlayableId> tapped = new ArrayList<>();
        view.setPlayQueueClickListener(new PlayQueueView.PlayQueueClickListener() {
            @Override
            public void onItemClicked(PlayableId id) {
                tapped.add(id);
            }
        });
        final List<String> closes = new ArrayList<>();
        view.setCloseListener(new TapListener() {
            @Override
            public void onTap() {
                closes.add("close");
            }
        });

        // setupList comes before the layout below; otherwise the adapter has no rows to bind and
        // there are no view holders to read.
        view.setupList(queue);
        view.setTitle("Up next");
        ViewTestActivity.layout(view, 1080, 1800);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.playqueue_recyclerview);

        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Radio 1/Breakfast", heading(list, 0));
        assertEquals("Radio 3/Essential Classics", heading(list, 2));
        // The playing row at position 1 gets view type 1 and the row at position 0 gets 0; only
        // these two positions are compared.
        assertEquals(0, list.findViewHolderForAdapterPosition(0).getItemViewType());
        assertEquals(1, list.findViewHolderForAdapterPosition(1).getItemViewType());

        // The click is sent to the row's inner playqueue_item view rather than to itemView itself.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.playqueue_item).performClick();
        assertEquals(1, tapped.size());
        // The reported id is the third entry's own playable id, so the tapped row maps back to its
        // queue entry.
        assertEquals(third.getPlayableId(), tapped.get(0));

        // The close control reports through its TapListener, counted once per click.
        view.findViewById(R.id.close).performClick();
        assertEquals(1, closes.size());
    }
}
