/*
 * Carries a Track across Android Parcels. writeToParcel writes seven string fields and then the
 * contributors, each wrapped in a ContributorParceler, and the Parcel constructor reads them back
 * in the same order into a new Track. The two sides must stay in step, since Parcel data has no
 * field names. CREATOR lets the platform rebuild instances.
 */
package uk.co.quarator.android.iplayerradiov2.model.tracklist;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class TrackParceler implements Parcelable {

  private Track track;

  public TrackParceler(Track track) {
    this.track = track;
  }

  public Track getTrack() {
    return track;
  }

  /**
   * Reads must mirror writeToParcel field for field; adding a field on one side only shifts every
   * later value.
   */
  public TrackParceler(Parcel source) {
    this.track = new Track();
    this.track.recordId = source.readString();
    this.track.artistDisplayTitle = source.readString();
    this.track.trackDisplayTitle = source.readString();
    this.track.releaseDisplayTitle = source.readString();
    this.track.recordLabel = source.readString();
    this.track.trackNumber = source.readString();
    this.track.musicBrainzGid = source.readString();

    // Contributors come back as ContributorParceler objects via their CREATOR and are unwrapped
    // into the new Track's contributor list.
    List<ContributorParceler> contributors = new ArrayList<ContributorParceler>();
    source.readTypedList(contributors, ContributorParceler.CREATOR);
    for(ContributorParceler contributorParceler : contributors) {
      this.track.contributors.add(contributorParceler.getContributor());
    }
  }

  @Override
  public int describeContents() {
    // Zero because no file descriptors are written.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Only these seven strings and the contributors go into the parcel; other Track fields, such
    // as offset or duration, are not written.
    dest.writeString(track.recordId);
    dest.writeString(track.artistDisplayTitle);
    dest.writeString(track.trackDisplayTitle);
    dest.writeString(track.releaseDisplayTitle);
    dest.writeString(track.recordLabel);
    dest.writeString(track.trackNumber);
    dest.writeString(track.musicBrainzGid);
    dest.writeTypedList(getParcelableContributors());
  }

  private List<ContributorParceler> getParcelableContributors() {
    List<ContributorParceler> parcelableContributors = new ArrayList<ContributorParceler>();
    for (Track.Contributor contributor : track.getContributors()) {
      parcelableContributors.add(new ContributorParceler(contributor));
    }

    return parcelableContributors;
  }

  /**
   * Required by the Parcelable contract so the platform can recreate TrackParceler objects and
   * arrays.
   */
  public static final Parcelable.Creator CREATOR = new Parcelable.Creator<TrackParceler>() {
    @Override
    public TrackParceler createFromParcel(Parcel source) {
      return new TrackParceler(source);
    }

    @Override
    public TrackParceler[] newArray(int size) {
      return new TrackParceler[size];
    }
  };


  /**
   * Parcelable wrapper for one Track.Contributor, holding just its role and name.
   */
  public static class ContributorParceler implements Parcelable {

    private Track.Contributor contributor;

    public ContributorParceler(Track.Contributor contributor) {
      this.contributor = contributor;
    }

    public Track.Contributor getContributor() {
      return contributor;
    }
    /**
     * Reads role then name, the order writeToParcel writes them.
     */
    public ContributorParceler(Parcel in) {
      String role = in.readString();
      String name = in.readString();

      this.contributor = new Track.Contributor(role, name);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(contributor.role);
      dest.writeString(contributor.name);
    }

    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator<ContributorParceler>() {
              @Override
              public ContributorParceler createFromParcel(Parcel source) {
                return new ContributorParceler(source);
              }

              @Override
              public ContributorParceler[] newArray(int size) {
                return new ContributorParceler[size];
              }
            };
  }
}
