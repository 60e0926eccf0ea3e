/*
 * Builds each row of a schedule list from a list of ScheduleEpisode objects, and styles a row as
 * live when its episode's start and end times strictly enclose the current clock time. getView
 * reuses or inflates a row and sets the live badge, background, time, titles and colours. It then
 * records metadata for that row view in the inherited map before starting an image load for it.
 * getNowIndex applies the same live test to the whole list so that a caller can scroll to the live
 * episode.
 */
package uk.co.quarator.android.iplayerradio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.ScheduleEpisode;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;

public class ScheduleEpisodesListAdapter extends EpisodesListAdapter {
    
    public static final String TAG = ScheduleEpisodesListAdapter.class.getName();
    /**
     * Backs getCount and getItem; the constructor stores the caller's list as given.
     */
    private List<ScheduleEpisode> mEpisodes;
    
    public ScheduleEpisodesListAdapter(Activity activity, List<ScheduleEpisode> episodes, ModelProviderBgTaskQueueHandler backgroundTaskQueueHandler, BackgroundTaskQueue taskQueue) {
        super(activity, backgroundTaskQueueHandler, taskQueue);
        mEpisodes = episodes;      
    }

    
    @Override
    public View getView(int position, View scheduleEpisodeView, ViewGroup parent) {
        
        // A recycled row arrives non-null and is restyled below. Every live-dependent attribute is
        // therefore set on both branches, since leaving one unset would carry over the previous
        // episode's styling.
        if (scheduleEpisodeView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            scheduleEpisodeView = inflater.inflate(R.layout.schedule_episode, parent, false);
        }
        
        ScheduleEpisode episode = getItem(position);
        Date start = episode.getStartDateTime();
        Date end = episode.getEndDateTime();
        
        long timeNow = System.currentTimeMillis();
        // Both comparisons are strict, so an episode whose start or end equals the current
        // millisecond is not live. The value is worked out on each call, so a row's styling
        // changes only when the row is redrawn.
        boolean nowPlaying = timeNow > start.getTime() && timeNow < end.getTime();
        
        ImageView liveBadge = (ImageView) scheduleEpisodeView.findViewById(R.id.live_badge);
        liveBadge.setVisibility(nowPlaying ? View.VISIBLE : View.INVISIBLE);
        
        if (nowPlaying) 
            scheduleEpisodeView.setBackgroundResource(R.drawable.pink_gradient);
        else
            scheduleEpisodeView.setBackgroundResource(R.drawable.pink_highlighted_list);
        
        TextView timeView = (TextView) scheduleEpisodeView.findViewById(R.id.time);
        timeView.setText(getTimeString(start));
        if (nowPlaying)
            timeView.setTextColor(Color.WHITE);
        else
            timeView.setTextColor(mActivity.getResources().getColor(R.color.episode_time_text));
        
        TextView brandName = (TextView) scheduleEpisodeView.findViewById(R.id.brand_name);
        brandName.setText(episode.getTitle());
        
        TextView episodeName = (TextView) scheduleEpisodeView.findViewById(R.id.episode_title);
        episodeName.setText(episode.getSubTitle());
        if (nowPlaying)
            episodeName.setTextColor(Color.WHITE);
        else
            episodeName.setTextColor(mActivity.getResources().getColor(R.color.episode_title_text));
        
        ImageView episodeImage = (ImageView) scheduleEpisodeView.findViewById(R.id.episode_image);
        episodeImage.setContentDescription(episode.getTitle()); // the episode title describes the episode image
        
        if (nowPlaying) {
            int strokeColor = mActivity.getResources().getColor(R.color.dark_pink_stroke);
            episodeImage.setBackgroundColor(strokeColor);
        }
        else { 
            int strokeColor = mActivity.getResources().getColor(R.color.dark_stroke);
            episodeImage.setBackgroundColor(strokeColor);
        }
        
        // Clears any animation left from the row's previous use and hides the image; nothing in
        // this method makes it visible again.
        episodeImage.clearAnimation();
        episodeImage.setVisibility(View.INVISIBLE);
        
        // A fresh metadata entry replaces whatever the recycled view was mapped to, recording the
        // new episode id with the image not yet populated.
        ViewMetaData viewMetaData = new ViewMetaData();
        viewMetaData.mEpisodeId = episode.getId();
        viewMetaData.mImagePopulated = false;
        mViewMetaData.put(scheduleEpisodeView, viewMetaData);
        
        EpisodeImageLoader imageLoader = new EpisodeImageLoader(episode, scheduleEpisodeView, episodeImage);        
        imageLoader.load();
        
        return scheduleEpisodeView;
    }

    
    /**
     * Formats the time on a 12-hour clock using the default Calendar. Hours 12 to 23 take the pm
     * string, hours above 12 drop by 12, and hour 0 becomes 12. For example, 13:05 gives "1:05"
     * plus the pm string, 00:30 gives "12:30" plus the am string, and 12:00 stays "12:00" with pm.
     * Minutes are zero-padded to two digits.
     */
    private String getTimeString(Date start) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);
        
        int hour = startCal.get(Calendar.HOUR_OF_DAY);
        int minute = startCal.get(Calendar.MINUTE);   
        String amPm = mActivity.getResources().getString(R.string.time_am);
        if (hour > 11)
            amPm = mActivity.getResources().getString(R.string.time_pm);

        if (hour > 12)
            hour -= 12;
        // midnight is shown as 12 on the 12-hour clock
        if (hour == 0)
            hour = 12;
        
        String time = String.valueOf(hour) + ":" + String.format("%02d", minute) + amPm;
        
        return time;
    }

    
    @Override
    public int getCount() {
        return mEpisodes.size();
    }

    
    @Override
    public ScheduleEpisode getItem(int position) {
        return mEpisodes.get(position);
    }

    /**
     * Returns the index of the first episode whose interval strictly contains the current time, or
     * -1 when none does, for example when the list covers another day. The test matches the one
     * getView uses for the live badge.
     */
    public int getNowIndex() {
        int index = -1;
        long timeNow = System.currentTimeMillis();
        ScheduleEpisode e;
        Date start;
        Date end;
        for (int i = 0; i < mEpisodes.size(); i++) {
            e = mEpisodes.get(i);
            start = e.getStartDateTime();
            end = e.getEndDateTime();
            if (timeNow > start.getTime() && timeNow < end.getTime()) {
                index = i;
                break;
            }
        }
        return index;
    }
}
