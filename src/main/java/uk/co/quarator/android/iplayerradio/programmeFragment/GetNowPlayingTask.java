/*
 * Forwards now-playing results for one station to a ProgrammesFragment, which receives either the
 * loaded NowPlaying or a failure callback, while the base task is given the station id.
 */
package uk.co.quarator.android.iplayerradio.programmeFragment;

import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetNowPlayingTaskBase;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.nowplaying.NowPlaying;

class GetNowPlayingTask extends GetNowPlayingTaskBase {

    private final ProgrammesFragment mProgrammesFragment;
    private String mStationId;

    public GetNowPlayingTask(ProgrammesFragment programmesFragment, String stationId) {
        super(stationId);

        mProgrammesFragment = programmesFragment;
        mStationId = stationId;
    }

    @Override
    protected void onNowPlayingLoaded(NowPlaying nowPlaying) {
        mProgrammesFragment.onNowPlayingReceived(nowPlaying);
    }

    @Override
    protected boolean isValid() {
        // Compares against the fragment's current station, so a task started before a station
        // switch reports itself invalid; mStationId must be non-null or equals throws.
        return mProgrammesFragment.viewCreated() && mStationId.equals(mProgrammesFragment.getStationId());
    }

    @Override
    public void onFail(ModelProviderException e) {
        mProgrammesFragment.onNowPlayingTaskFailed();
    }
}
