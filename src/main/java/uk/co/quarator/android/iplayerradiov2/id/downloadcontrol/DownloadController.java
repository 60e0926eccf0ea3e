package uk.co.quarator.android.iplayerradiov2.id.downloadcontrol;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;

/**
 * Starts sign-in or registration, each remembering what to do once the user is signed in.
 * Availability tells whether the user is signed in; Startable's stop signs out.
 */
public interface DownloadController extends Availability, Startable {

    public void signInToFollow(TlecId tlecId);

    public void registerToFollow(TlecId tlecId);

    public void signInToSubmitTrack(String feedId, String trackId);

    public void registerToSubmitTrack(String feedId, String trackId);

    public void signInFollows();

    public void registerFollows();

    public void signInToFavourite(ProgrammeId programmeId);

    public void registerToFavourite(ProgrammeId programmeId);

    /**
     * Notifies the listener registry once signed in.
     */
    public void signInAndNotify();

    public void registerAndNotify();

    /**
     * vsi: the prompt could be dismissed (voluntary sign-in); credits: how often it was dismissed.
     */
    public void signInWithCredits(boolean vsi, int credits);

    public void registerWithCredits(boolean vsi, int credits);

}
