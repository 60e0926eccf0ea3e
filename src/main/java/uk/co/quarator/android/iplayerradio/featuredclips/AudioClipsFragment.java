/*
 * Loads a station's audio clips and shows them through the shared clips grid. It supplies the
 * programme-services loading task, the empty-list message and an AudioClipsListAdapter. A tap is
 * passed on only when a listener has been set through setOnEpisodeSelectedListener. The listener
 * gets the tapped episode's id and title, and a click statistic is then recorded. With no listener
 * set, a tap does nothing and no statistic is recorded.
 */
package uk.co.quarator.android.iplayerradio.featuredclips;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.List;

import uk.co.quarator.android.iplayerradio.OnEpisodeSelectedListener;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public class AudioClipsFragment extends ClipsFragment {

	private static final String TAG = AudioClipsFragment.class.getName();
	/**
	 * Stays null until setOnEpisodeSelectedListener is called; the click handler checks it before
	 * doing any work.
	 */
	private OnEpisodeSelectedListener mOnEpisodeSelectedListenerExt = null;
	
	@Override
	protected ModelLoaderTask <List <Episode>> createV2SpecificGetClipsTask(String stationId) {
		ModelLoaderTask <List <Episode>> task = mFeedSupportCompat.getModelServices().getProgrammeServices().createStationAudioClipsTask(stationId, 1);
		return task;
	}

	@Override
	protected int getNoneFoundMessage() {
		return R.string.audio_clips_none_found;
	}
	
	@Override
	protected ListAdapter createClipsAdapter() {
		return new AudioClipsListAdapter(getActivity(), getTaskHandler(), getClips(), mV2TaskHelper.getTaskQueue());
	}

	public void setOnEpisodeSelectedListener(OnEpisodeSelectedListener episodeSelectedListener) {
		mOnEpisodeSelectedListenerExt = episodeSelectedListener;
	}
	
	@Override
	protected AdapterView.OnItemClickListener createOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list the adapter was built from, because both read
				// getClips().
				Episode episode = getClips().get(position);
				if (mOnEpisodeSelectedListenerExt != null) {
							mOnEpisodeSelectedListenerExt.onEpisodeSelected(episode.getId(), episode.getTitle(), null);
							
							// The statistic is recorded only after the listener has been notified,
							// and only inside the non-null branch.
							Context context = getActivity().getApplicationContext();
							StatsManager.getInstance(context).trackUserAction(context.getString(R.string.radio_simulcast_page, id),
									  context.getString(R.string.action_click), context.getString(R.string.click_promos_av_clip));
							
						}
			}
		};
	}
	
}
