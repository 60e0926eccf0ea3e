/*
 * Carries AuthDetails inside an Intent from ActivityLauncher to AuthorizationClientView.
 * writeToParcel flattens the fields in a fixed order, and the Parcel constructor reads them back
 * in that order into a TokenRequestData. The unparcelled details are therefore always a
 * TokenRequestData, whatever AuthDetails type was written.
 */
package uk.co.quarator.iDAuth.android;

import android.os.Parcel;
import android.os.Parcelable;

import uk.co.quarator.iDAuth.AuthDetails;
import uk.co.quarator.iDAuth.TokenRequestData;

public class AuthorizationRequestParcel implements Parcelable {
    public static final Creator<AuthorizationRequestParcel> CREATOR = new Creator<AuthorizationRequestParcel>() {
        @Override
        public AuthorizationRequestParcel createFromParcel(Parcel in) {
            return new AuthorizationRequestParcel(in);
        }

        @Override
        public AuthorizationRequestParcel[] newArray(int size) {
            return new AuthorizationRequestParcel[size];
        }
    };
    private AuthDetails details;

    public AuthorizationRequestParcel(AuthDetails details) {
        this.details = details;
    }

    public AuthorizationRequestParcel(Parcel in) {
        // Reads five strings, then the scope list, then one byte, in exactly the order
        // writeToParcel writes them. Reordering either side would shift every field.
        this.details = new TokenRequestData(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readArrayList(String.class.getClassLoader()), in.readByte() == (byte) 1);
    }

    public AuthDetails getDetails() {
        return this.details;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.details.getClientId());
        parcel.writeString(this.details.getDisplayName());
        parcel.writeString(this.details.getOrigin());
        parcel.writeString(this.details.getEnvironment());
        parcel.writeString(this.details.getLanguage());
        parcel.writeList(this.details.getScopes());
        // True is stored as byte 1 and false as 0, matching the == 1 test when reading.
        parcel.writeByte(this.details.isRegistration() ? (byte) 1 : (byte) 0);
    }
}
