/*
 * Shows all of a programme's tracks in a vertical grid, with a full-width header row above them.
 * The constructor sets up row spacing and a grid layout manager whose column count comes from a
 * resource; no adapter exists until setTrackCount builds one. The programme title is cached in a
 * field so it reaches the header whether it arrives before or after the track count. Track presses
 * are forwarded to whatever ItemControllerDelegate is set at the moment of the press.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.alltracks;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeTitleView;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.tracks.TrackItemController;
import uk.co.quarator.android.iplayerradiov2.ui.views.tracklist.TrackListActions;

public final class AllTracksListView extends RelativeLayout implements ProgrammeTitleView,TrackListView {

    private RecyclerView recyclerView;
    private AllTracksAdapter adapter;
    private ItemControllerDelegate itemControllerDelegate;
    /**
     * Empty until setProgrammeTitle is called; setTrackCount copies this value into each new
     * adapter.
     */
    private String programmeTitle = "";

    public AllTracksListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.m_all_tracks_list_view, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);


        // Add space divider
        float scale = context.getResources().getDisplayMetrics().density;
        int top_spacing_dp = context.getResources().getInteger(R.integer.all_tracks_row_spacing);

        // Converts the spacing resource from dp to pixels, truncating toward zero; for example 8
        // dp at a density of 2.0 gives 16 px.
        int top_spacing = (int)(top_spacing_dp * scale);

        recyclerView.addItemDecoration(new SpacingItemDecoration(top_spacing));

        final int maxTracks = getResources().getInteger(R.integer.max_tracklist_module_tracks);
        // The column count equals the maximum number of tracks per module, so each grid row holds
        // at most that many tracks.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, maxTracks, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header at position 0 spans every column and each track takes one; with 3
                // columns the header fills row one and tracks follow three per row.
                return position == 0 ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

    }

    public AllTracksListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void updateOnAirStatus() {
    }

    @Override
    public void setTitle(final String title) {
        // Pushes the title into each TrackItemController that TrackListActions finds in the
        // recycler view; it does not change the cached programme title or the header.
        TrackListActions.forEachItemController(recyclerView, new TrackListActions.ItemControllerCallback() {
            @Override
            public void onItemController(TrackItemController controller) {
                controller.setTitle(title);
            }
        });
    }

    @Override
    public void setItemControllerDelegate(ItemControllerDelegate delegate) {
        this.itemControllerDelegate = delegate;
    }

    @Override
    public void setTrackListSeeAllPressedListener(SeeAllListener listener) {
        // Not used in this screen
    }


    @Override
    public void setTrackCount(int count) {

        // Each call builds a fresh adapter for the given count and replaces the previous one,
        // including its click listener.
        adapter = new AllTracksAdapter(count, R.layout.tracklist_item);
        adapter.setItemClickListener(new ItemEventListener<TrackListPresenter>() {
            @Override
            public void onItemEvent(TrackListPresenter item, int index) {
                // The delegate is read at press time, so setItemControllerDelegate may be called
                // before or after setTrackCount; with no delegate the press is dropped.
                if (itemControllerDelegate != null) {
                    itemControllerDelegate.onItemAction(item, index);
                }
            }
        });
        // Copies the cached title in before the adapter is attached so the header is bound with
        // it.
        adapter.setProgrammeTitle(programmeTitle);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setProgrammeTitle(String programmeTitle) {
        // The title is kept so that an adapter created later by setTrackCount picks it up.
        this.programmeTitle = programmeTitle;

        // add the programme title
        if (adapter != null) {
            adapter.setProgrammeTitle(this.programmeTitle);
        }

    }

    /**
     * Adds bottom spacing below track rows only, leaving the header without it.
     */
    class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Position 0 (the header) is excluded, and so is RecyclerView.NO_POSITION (-1); with 6
            // items, positions 1 to 5 each get the bottom offset.
            if(parent.getChildAdapterPosition(view) > 0 && parent.getChildAdapterPosition(view) <= (parent.getAdapter().getItemCount()-1)) {
                outRect.bottom = spacing;
            }
        }
    }

    @Override
    public void hide() {
        // Not used in this screen
    }


}
