/*
 * Gson mapping target for token JSON, where each field binds to the short JSON name given in its
 * annotation.
 */
package uk.co.quarator.iDAuth.tokenjson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class TokenPayload {

    @Expose
    @SerializedName("dn")
    String displayName;

    @Expose
    @SerializedName("ab")
    String accountBrand;

    @Expose
    @SerializedName("pa")
    String parentAccount;

    @Expose
    @SerializedName("ps")
    String pseudonym;

    /**
     * The flags are boxed, so an absent key stays null instead of taking a default, and TokenInfo
     * then treats that null as false.
     */
    @Expose
    @SerializedName("ep")
    Boolean emailPermitted;

    @Expose
    @SerializedName("v4")
    Boolean ipv4Allowed;

    @Expose
    @SerializedName("ev")
    Boolean eventsEnabled;

    @Expose
    @SerializedName("pl")
    Boolean playbackEnabled;

    @Expose
    @SerializedName("pc")
    Boolean personalisedContent;

    @Expose
    @SerializedName("pd")
    Boolean personalisedData;

    /**
     * Because this field is a primitive, the expiry becomes 0 when the tkn-exp key is absent.
     */
    @Expose
    @SerializedName("tkn-exp")
    long tokenExpiry;

}
