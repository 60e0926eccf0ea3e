/*
 * Wraps a TokenRequest so it can travel in a Parcel. writeToParcel writes seven fields in a fixed
 * order, and the Parcel constructor reads them back in that same order, so the two must change
 * together. The token URL and the grant type travel as strings and are rebuilt when read.
 */
package uk.co.quarator.iDAuth.android;

import android.os.Parcel;
import android.os.Parcelable;

import uk.co.quarator.iDAuth.TokenGrantType;
import uk.co.quarator.iDAuth.TokenRequest;
import uk.co.quarator.iDAuth.TokenUrl;

public class TokenRequestParcel implements Parcelable {
	public static final Parcelable.Creator<TokenRequestParcel> CREATOR = new TokenRequestParcelCreator();
    
	private TokenRequest request;

	public TokenRequestParcel(TokenRequest request) {
		this.request = request;
	}

	public TokenRequestParcel(Parcel in) {
		request = new TokenRequest(
				in.readString(),
				in.readString(),
				new TokenUrl(in.readString()).getUrl(),
				in.readString(),
				TokenGrantType.valueOf(in.readString()),
				in.readString(),
				in.readArrayList(String.class.getClassLoader()));
	}

	public TokenRequest getRequest() {
		return request;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(request.getClientId());
		out.writeString(request.getClientSecret());
		out.writeString(new TokenUrl(request.getTokenUrl()).toString());
		out.writeString(request.getCode());
		// Read back with TokenGrantType.valueOf, so this string must be one that valueOf accepts.
		out.writeString(request.getGrantType().toString());
		out.writeString(request.getRedirectUri());
		out.writeList(request.getScopes());
	}
}
