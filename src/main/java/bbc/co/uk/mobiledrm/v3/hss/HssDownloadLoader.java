/*
 * Opens a stored download for playback. It creates a player, finds the download whose extra string
 * equals the request URL, and opens it; once the player reports prepared, the callback receives a
 * SubtitledPlayer around that engine.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import android.media.MediaPlayer;

import bbc.co.uk.mobiledrm.v3.download.DrmRequest;
import bbc.co.uk.mobiledrm.v3.download.SessionLoader;

public final class HssDownloadLoader implements SessionLoader {

    private final PlayerEngineFactory playerFactory;
    public final HssAgent agent;

    public HssDownloadLoader(HssAgent agent, PlayerEngineFactory playerFactory) {
        this.agent = agent;
        this.playerFactory = playerFactory;
    }

    @Override
    public void load(DrmRequest contentId, final Callback callback) {
        final PlayerEngine engine = playerFactory.createPlayer();
        // The prepared listener is attached before openDownload, so a preparation reported during
        // the open is not missed.
        engine.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                callback.onLoaded(new SubtitledPlayer(engine));
            }
        });

        for (DownloadItem download : agent.getAllDownloads2()) {
            // The first match wins; if nothing matches, nothing is opened and the callback is
            // never called.
            if (contentId.getUrl().equals(download.getExtra())) {
                engine.openDownload(download.getId());
                break;
            }
        }
    }
}
