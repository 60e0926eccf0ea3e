/*
 * Holds the playlist, favourites and service ids for one service type and carries them between
 * Android components as a Parcelable. The type is fixed at construction and decides isPlaylist and
 * isFavourites, while the three ids are set one by one and cleared together. writeToParcel and the
 * private Parcel constructor must keep the same order: service id, playlist id, favourites id,
 * then type. A Parcel hands values back by position only.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.os.Parcel;
import android.os.Parcelable;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.ServiceType;

public final class SignedInServiceId implements Parcelable {
    public static final Parcelable.Creator<SignedInServiceId> CREATOR = new SignedInServiceIdCreator();
	private String playlistId;
	private String favouritesId;
	private String serviceId;
    private ServiceType serviceType;

    public SignedInServiceId(ServiceType serviceType) {
        this.serviceType = serviceType;
    }
    
    public boolean isPlaylist() {
        return serviceType == ServiceType.PLAYLISTER;
    }
    
    public boolean isFavourites() {
        return serviceType == ServiceType.FAVOURITES;
    }
    
    
    public String getServiceId() {
		return serviceId;
	}

    public void setPlaylistId(String id) {
        playlistId = id;
	}

    public void setServiceId(String serviceid) {
        serviceId = serviceid;
	}

    public void setFavouritesId(String id) {
        favouritesId = id;
	}

	public String getPlaylistId() {
		return playlistId;
	}

	public String getFavouritesId() {
		return favouritesId;
	}

	/**
	 * serviceType is left as it is, so after clear the object still reports the same playlist or
	 * favourites kind.
	 */
	public void clear() {
		playlistId = null;
		favouritesId = null;
		serviceId = null;
	}

	public boolean hasId() {
		// True when a playlist id or a service id is set; a favourites id on its own gives false.
		return playlistId != null || serviceId != null;
	}


	private SignedInServiceId(Parcel in) {
        serviceId = in.readString();
        playlistId = in.readString();
        favouritesId = in.readString();
        serviceType = (ServiceType)in.readValue(ServiceType.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceId);
        dest.writeString(playlistId);
        dest.writeString(favouritesId);
        dest.writeValue(serviceType);
    }

    private static final class SignedInServiceIdCreator implements Parcelable.Creator<SignedInServiceId> {
        @Override
        public SignedInServiceId createFromParcel(Parcel in) {
            return new SignedInServiceId(in);
        }

        @Override
        public SignedInServiceId[] newArray(int size) {
            return new SignedInServiceId[size];
        }
    }
}
