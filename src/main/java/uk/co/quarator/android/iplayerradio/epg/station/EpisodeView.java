package uk.co.quarator.android.iplayerradio.epg.station;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import uk.co.quarator.android.iplayerradio.ProgrammePageTabPagerActivity;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.epg.ScrollChangeListener;
import uk.co.quarator.android.iplayerradio.epg.Time;
import uk.co.quarator.android.iplayerradio.episodeActivity.EpisodeActivity;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.ScheduleEpisode;

public class EpisodeView extends LinearLayout implements ScrollChangeListener {

    public static final String TAG = EpisodeView.class.getCanonicalName();

    Context mContext;

    ScheduleEpisode mEpisode;
    int mTimeInMinutes;

    EPGTextView mTitle;
    EPGTextView mSubTitle;

    String mStationId;

    /**
     * Episode Item designed to be displayed inside the hour grid of a station schedule.
     * 
     * If this episode is currently going out (now), clicking it goes to the programme page. Otherwise clicking it goes
     * to the episode page. Episodes that are neither available nor playing now use the unavailable layout.
     * 
     * @param context
     * @param episode
     * @param timeInMinutes
     * @param leftMargin
     * @param stationId
     */
    public EpisodeView(Context context, ScheduleEpisode episode, int timeInMinutes, int leftMargin, String stationId) {
        super(context);

        mContext = context;

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.epg_episode_background);

        mEpisode = episode;
        mTimeInMinutes = timeInMinutes;
        mStationId = stationId;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = leftMargin;
        // Width is proportional to duration, for example 30 minutes at 4 pixels per minute gives
        // 120 pixels.
        params.width = Time.pixelPerMinute(mContext) * timeInMinutes;
        // Gravity 0 keeps the view at the top-left, so leftMargin alone places it on the time
        // axis.
        params.gravity = 0;
        setLayoutParams(params);

        boolean available = false;
        if (mEpisode.getAvailable() == Episode.Availability.AVAILABLE) {
            available = true;
        }

        // Work out if the episode is playing now
        Date nowDate = Calendar.getInstance(TimeZone.getTimeZone("Europe/London")).getTime();

        boolean nowPlaying = false;
        // Both bounds are strict, so an episode starting or ending exactly now is not treated as
        // playing.
        if (mEpisode.getStartDateTime().before(nowDate) && mEpisode.getEndDateTime().after(nowDate)) {
            nowPlaying = true;
        }

        int layoutFile = R.layout.epg_schedule;
        if (available || nowPlaying) {
            layoutFile = R.layout.epg_schedule;
        } else {
            layoutFile = R.layout.epg_schedule_unavailable;
        }

        LayoutInflater.from(context).inflate(layoutFile, this, true);
        mTitle = (EPGTextView) findViewById(R.id.schedule_title);
        mTitle.setText(mEpisode.getTitle());
        mSubTitle = (EPGTextView) findViewById(R.id.schedule_subtitle);
        mSubTitle.setText(mEpisode.getSubTitle());

        // Copied into a final local because the click listener captures it; the value is fixed
        // when the view is built.
        final boolean playing = nowPlaying;
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i;

                // If this should be playing, go to the programme page. Otherwise go to the Episode
                // page, and pass it the episode ID
                if (playing) {
                    i = new Intent(mContext, ProgrammePageTabPagerActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    i = new Intent(mContext, EpisodeActivity.class);
                    i.putExtra("episodeId", mEpisode.getId());
                    i.putExtra("episodeTitle", mEpisode.getTitle());
                    i.putExtra("station_branded", true);
                    Date startTime = mEpisode.getStartDateTime();
                    // Only future episodes get a coming-up date; this compares with the device
                    // clock at click time.
                    if (startTime.after(new Date())) {
                        i.putExtra("coming_up_date", startTime);
                    }
                }
                i.putExtra("stationId", mStationId);
                mContext.startActivity(i);
            }
        });
    }

    public void onScrollChanged() {
        Rect r = new Rect();
        // Only when part of the view is on screen; r.left is how many pixels of it are cut off on
        // the left.
        if (getLocalVisibleRect(r)) {
            mTitle.shiftLeft(r.left);
            mSubTitle.shiftLeft(r.left);
        }
    }
}
