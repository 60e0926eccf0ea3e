/*
 * Base fragment that gives subclasses a player service binding and a download queue client.
 * onAttach binds to PlayerService, and onAttach runs before onCreate. onCreate then builds the
 * queue wrapper, onStart connects it, and onStop disconnects it. onDetach unbinds the service.
 * Subclasses override onClientConnected to react once the queue is ready, and read mPlayerService,
 * which is null until the binding connects and after it drops.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.client.DownloadQueueClient;

import uk.co.quarator.android.iplayerradio.downloads.model.BBCiPlayerRadioDownloadQueueWrapper;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.Playable;
import uk.co.quarator.android.iplayerradio.nativeplayerhls.PlayerService;
import uk.co.quarator.android.iplayerradio.podcasts.EpisodeActivity;
import uk.co.quarator.android.iplayerradio.util.Log;

public class DownloadQueueClientFragment extends Fragment
{
    private static final String TAG = DownloadQueueClientFragment.class.getName();

    /**
     * Set from the binder on connection and cleared on disconnect, so callers must null-check it.
     */
    protected PlayerService mPlayerService;

    protected long mCurrentlyPlayingItemId;

    protected boolean mShouldRecheckPlayingPodcast;

    protected BBCiPlayerRadioDownloadQueueWrapper mDownloadQueueHelper;

    /**
     * Forwards both binding callbacks to protected hooks so subclasses can override them, calling
     * super to keep mPlayerService in step.
     */
    private ServiceConnection mPlayerServiceConnection = new ServiceConnection()
    {
        public void onServiceDisconnected(ComponentName className)
        {
            onPlayerServiceDisconnected();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            onPlayerServiceConnected(service);
        }
    };

    protected void onPlayerServiceConnected(IBinder service)
    {
        mPlayerService = ((PlayerService.PlayerServiceBinder) service).getService();
    }

    protected void onPlayerServiceDisconnected()
    {
        mPlayerService = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mDownloadQueueHelper = new BBCiPlayerRadioDownloadQueueWrapper(getActivity());
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // BIND_AUTO_CREATE starts the player service if it is not already running; the matching
        // unbind happens in onDetach.
        activity.bindService(new Intent(activity, PlayerService.class), mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetach()
    {
        // Unbinds before super.onDetach, while getActivity() still returns the host activity.
        getActivity().unbindService(mPlayerServiceConnection);

        super.onDetach();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Log.d(TAG, "Connected to download queue");

        // Connects each time the fragment becomes visible and pairs with disconnect in onStop.
        mDownloadQueueHelper.connect();
        mDownloadQueueHelper.setListener(new BBCiPlayerRadioDownloadQueueWrapper.DownloadQueueManagerListener()
        {
            @Override
            public void onConnected()
            {
                // Delegates to the overridable hook so subclasses only learn of the connection,
                // not the wrapper's listener type.
                onClientConnected();
            }
        });
    }

    @Override
    public void onStop()
    {
        super.onStop();

        Log.d(TAG, "Disconnected from download queue");

        mDownloadQueueHelper.disconnect();
        // Clearing the listener stops onClientConnected from firing while the fragment is stopped.
        mDownloadQueueHelper.clearListener();
    }

    protected void onClientConnected()
    {
        // Does nothing here; subclasses override to react once the download queue client has connected
    }

    protected DownloadQueueClient getClient()
    {
        return mDownloadQueueHelper.getClient();
    }

    /**
     * Returns the first id equal to the hashCode of the playing item's unique identifier, or -1 if
     * the service is unbound, has no data source, is not playing, or nothing matches. For example,
     * if the identifier hashes to 4821 and ids is {10, 4821}, the result is 4821.
     */
    protected long getCurrentlyPlayingPodcast(long[] ids)
    {
        long currentlyPlayingPodcastId = -1;

        if (mPlayerService != null) {
            Playable dataSource = mPlayerService.getDataSource();
            if (dataSource != null && mPlayerService.isPlaying()) {
                // The int hash is widened to long when compared with each id, so only ids holding
                // that exact value match.
                int dataSourceHash = dataSource.getUniqueIdentifier().hashCode();

                for (long id : ids) {
                    if (id == dataSourceHash) {
                        currentlyPlayingPodcastId = id;
                        break;
                    }
                }
            }
        }

        return currentlyPlayingPodcastId;
    }

    /**
     * Copies five metadata strings into the EpisodeActivity intent, renaming episode_url to
     * podcast_episode_link and episode_title to podcast_episode_title; the other keys keep their
     * names.
     */
    protected void launchPodcastEpisodeActivity(Download download)
    {
        Metadata metaData = download.getMetadata();
        Intent launchEpisodeActivityIntent = new Intent(getActivity(), EpisodeActivity.class);

        String podcastEpisodeLink = metaData.getString("episode_url");
        String podcastId = metaData.getString("podcast_id");
        String podcastStationId = metaData.getString("podcast_station_id");
        String podcastEpisodeTitle = metaData.getString("episode_title");
        String rssUrl = metaData.getString("podcast_rss_url");

        launchEpisodeActivityIntent.putExtra("podcast_id", podcastId);
        launchEpisodeActivityIntent.putExtra("podcast_station_id", podcastStationId);
        launchEpisodeActivityIntent.putExtra("podcast_episode_link", podcastEpisodeLink);
        launchEpisodeActivityIntent.putExtra("podcast_episode_title", podcastEpisodeTitle);
        launchEpisodeActivityIntent.putExtra("podcast_rss_url", rssUrl);
        startActivity(launchEpisodeActivityIntent);
    }
}
