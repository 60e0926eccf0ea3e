/*
 * Wraps a single token string as an immutable value whose equality and hash code follow that
 * string, so two instances holding the same text compare equal.
 */
package uk.co.quarator.android.iplayerradiov2.model;

/**
 * An access token issued by an identity provider.
 */
public final class AccessToken {

	private final String accessToken;

	
	public AccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String asString() {
		return accessToken;
	}

	@Override
	public boolean equals(Object object) {
		return object instanceof AccessToken && ((AccessToken)object).asString().equals(accessToken) ;
	}

	@Override
	public int hashCode() {
		return accessToken.hashCode();
	}
}
