/*
 * Hosts the play queue screen: a header with a title and close button above a vertical
 * RecyclerView list of queue entries. setupList builds a PlayQueueAdapter over the queue and
 * scrolls to the current item. Row taps come back through onItemClicked, which forwards the
 * entry's playable id to the PlayQueueClickListener and rebinds the list so the highlighted row
 * follows. setupList must run before close or any tap, since both use the adapter, and the click
 * listener must be set before a tap.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.playqueue;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntry;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.e.playqueue.PlayQueueView;

public class PlayQueueViewImpl extends RelativeLayout implements PlayQueueView, PlayQueueAdapter.ItemClickListener {

    private final RecyclerView recyclerView;
    private PlayQueueAdapter adapter;
    private PlayQueueClickListener itemListener;
    private final View closeButton;
    private TextView titleView;
    private View titleContainer;

    public PlayQueueViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayQueueViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, the layout is inflated into this view and this view is returned,
        // so later lookups search the same view tree.
        View rootView = inflater.inflate(R.layout.m_playqueue_view, this, true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.playqueue_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        closeButton = rootView.findViewById(R.id.close);
        titleView = (TextView) findViewById(com.cytavex.hss.R.id.title);
        titleContainer = rootView.findViewById(R.id.title_container);
    }

    @Override
    public void setupList(PlayQueue playQueue) {
        // A new adapter is created on each call, so a fresh PlayQueue replaces the previous list
        // entirely.
        adapter = new PlayQueueAdapter(playQueue, PlayQueueViewImpl.this);
        recyclerView.setAdapter(adapter);
        // The list scrolls only when there is a current item, and the target position is that
        // item's index in the queue.
        if (playQueue.hasCurrentItem()) {
            recyclerView.scrollToPosition(playQueue.getCurrentItemIndex());
        }

    }

    @Override
    public void setPlayQueueClickListener(PlayQueueClickListener playQueueClickListener) {
        this.itemListener = playQueueClickListener;
    }

    @Override
    public void close() {
        // Rebinds every row against the queue, recomputing which row is highlighted.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setCloseListener(final TapListener listener) {
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTap();
            }
        });
    }

    @Override
    public void setTitleBarClickListener(final TapListener listener) {
        titleContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTap();
            }
        });
    }

    @Override
    public void onItemClicked(PlayQueueEntry entry) {
        itemListener.onItemClicked(entry.getPlayableId());
        // Rebinding afterwards lets the row layouts reflect any change the listener made to the
        // current item.
        adapter.notifyDataSetChanged();
    }
}
