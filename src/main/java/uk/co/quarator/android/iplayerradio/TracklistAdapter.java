/*
 * Binds a list of tracklist segment events to rows showing artist names, track title and a track
 * image. Rows are recycled through a view holder kept in a keyed tag on the row. Each image view's
 * own tag holds the record ID it is showing or loading. That tag decides whether a new image
 * request is needed, and lets a finished request tell whether its row still shows the same record.
 * Images load as tasks on the queue from the task helper; the model services reached through the
 * feed support object build those tasks.
 */
package uk.co.quarator.android.iplayerradio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.tracklist.Tracklist;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueFragmentHelper;
import uk.co.quarator.android.iplayerradio.util.ArtistNamesBuilder;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.BitmapHolder;

public class TracklistAdapter extends BaseAdapter {

    private static final String TAG = TracklistAdapter.class.getCanonicalName();

    private List<Tracklist.SegmentEvent> mTracks;
    /**
     * Supplies the task queue on which image tasks run.
     */
    private TaskQueueFragmentHelper mV2TaskHelper;
    /**
     * Supplies the model services that create track image tasks.
     */
    private FeedSupportCompat mFeedSupportCompat;

    public TracklistAdapter(List<Tracklist.SegmentEvent> tracks, TaskQueueFragmentHelper v2TaskHelper, FeedSupportCompat v1TaskHelper) {
        mTracks = tracks;
        mV2TaskHelper = v2TaskHelper;
        mFeedSupportCompat = v1TaskHelper;
    }

    public void updateTracks(List<Tracklist.SegmentEvent> tracks) {
        mTracks = tracks;
        // Swapping the list and notifying makes the list view rebind its rows. The adapter holds
        // the caller's list itself, not a copy.
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return mTracks.size();
    }

    @Override
    public Tracklist.SegmentEvent getItem(int position) {
        return mTracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        Tracklist.SegmentEvent event = getItem(position);
        // Stable IDs come from a hash of the event ID joined with the track name, so two events
        // with the same ID and track name get the same item ID.
        String eventString = event.getId() + event.getTrackName();
        return eventString.hashCode();
    }
    
    public void clear() {
        
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    static class ViewHolder {
        ImageView image;
        TextView trackTitle;
        TextView artistName;
        CheckBox checkBox;
    }

    public interface TrackCheckedManager {

        boolean getChecked(int position);

        void onTrackCheckChanged(int position, boolean checked);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        final ViewHolder holder;

        if (convertView == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.tracklist_row, parent, false);

            holder = new ViewHolder();
            holder.image = (ImageView) row.findViewById(R.id.image);
            holder.artistName = (TextView) row.findViewById(R.id.artist);
            holder.trackTitle = (TextView) row.findViewById(R.id.track_title);
            holder.checkBox = (CheckBox) row.findViewById(R.id.checkbox);
            
            row.setTag(R.id.track_list_view_holder, holder);
        } else {
            row = convertView;
            holder = (ViewHolder) row.getTag(R.id.track_list_view_holder);
        }

        final Tracklist.SegmentEvent track = mTracks.get(position);

        holder.artistName.setText(ArtistNamesBuilder.convert(track.getArtistList(), parent.getContext()
                .getResources()));
        holder.trackTitle.setText(track.getTrackName());

        final String recordId = track.getSegment().getRecordId();

        // Stops a fade still running from an earlier binding of this recycled row.
        holder.image.clearAnimation();
        // When the row already shows or is loading this record, the image is left as it is.
        // Otherwise the tag is updated and the old bitmap cleared before the request, so a
        // recycled row does not keep showing another track's image.
        if (recordId != null && !recordId.equals(holder.image.getTag())) {

            holder.image.setTag(recordId);
            holder.image.setImageBitmap(null);

            ModelLoaderTask<BitmapHolder> trackImageTask = mFeedSupportCompat.getModelServices().getTracklistServices().createTrackImageTask(recordId);
            trackImageTask.setOnModelLoadedListener(new OnModelLoadedListener<BitmapHolder>() {
                
                @Override
                public void onModelLoaded(BitmapHolder bitmapHolder) {
                    // Fades the bitmap in over 250 ms once it arrives.
                    holder.image.setImageBitmap(bitmapHolder.getBitmap());
                    holder.image.setAnimation(new FadeInAnim(250L));
                }
            });
            
            // Skip the result if the row has been recycled for another record
            trackImageTask.setValidityChecker(new ValidityChecker(){

                @Override
                public boolean isValid() {
                    // recordId is the value captured when the task was created, so any rebinding
                    // that changed the image tag fails this check.
                    return recordId.equals(holder.image.getTag());
                }
            });
            trackImageTask.enqueue(mV2TaskHelper.getTaskQueue());
            
        } else if (recordId == null) {
            // A track without a record ID clears the tag and the image, so no earlier image stays
            // and a later record on this row starts a new request.
            holder.image.setTag(recordId);
            holder.image.setImageBitmap(null);
        }
        
        return row;
    }

}
