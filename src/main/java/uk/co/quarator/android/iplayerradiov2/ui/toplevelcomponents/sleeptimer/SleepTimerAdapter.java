/*
 * A RecyclerView adapter that shows one row per sleep timer label. Tapping a row turns it pink,
 * and 200 ms later the row's current adapter position is passed to the OnTimerSelectedListener.
 * The listener uses that position to index arrays that run parallel to the labels.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.sleeptimer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;

public final class SleepTimerAdapter extends RecyclerView.Adapter {

    private final String[] labels;
    private OnTimerSelectedListener listener;

    /**
     * The item count and the row text both come straight from this labels array.
     */
    SleepTimerAdapter(final String[] labels, final OnTimerSelectedListener listener) {
        this.labels = labels;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new SleepTimerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sleep_timer_chooser_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int index) {
        ((SleepTimerViewHolder) holder).setDurationText(labels[index]);
        // A new click listener is set on every bind, replacing the one left from the holder's
        // earlier binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler sets the pink highlight but never clears it.
                v.setBackgroundColor(v.getResources().getColor(R.color.pink));
                // The listener runs 200 ms after the tap, so the highlight is shown before the
                // selection is handled.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The position is read when the delayed task runs, not captured at bind
                        // time, so it follows the holder's current position.
                        listener.onTimerSelected(holder.getAdapterPosition());
                    }
                }, 200);
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    public interface OnTimerSelectedListener {
        /**
         * index is an adapter position, which is also the index into the labels array.
         */
        void onTimerSelected(int index);
    }

    private static class SleepTimerViewHolder extends RecyclerView.ViewHolder {
        private final TextView durationText;

        public SleepTimerViewHolder(final View itemView) {
            super(itemView);
            // The TextView is looked up once for each holder and reused on every rebind.
            durationText = (TextView) itemView.findViewById(R.id.duration_text);
        }

        public void setDurationText(final String durationText) {
            this.durationText.setText(durationText);
        }
    }

}
