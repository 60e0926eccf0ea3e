/*
 * Immutable holder of account details and flags taken from a token. The constructor normalises
 * input, so null strings become empty and null Booleans become false. Only the email permission,
 * pseudonym and expiry have getters, but all eleven fields take part in equality and hashing.
 */
package uk.co.quarator.iDAuth.tokenjson;

public final class TokenInfo {

    private final String displayName;
    private final String accountBrand;
    private final String parentAccount;
    private final String pseudonym;
    private final boolean emailPermitted;
    private final boolean ipv4Allowed;
    private final boolean eventsEnabled;
    private final boolean playbackEnabled;
    private final boolean personalisedContent;
    private final boolean personalisedData;
    private final long tokenExpiry;

    /**
     * This default allows email and leaves every other field empty, false or 0.
     */
    public TokenInfo() {
        this(true);
    }

    /**
     * Sets only the email flag; the strings are empty, the other flags false and the expiry 0. For
     * example, new TokenInfo(null) gives emailPermitted false through toBoolean.
     */
    public TokenInfo(Boolean emailPermitted) {
        this("", "", "", "", emailPermitted, false, false, false, false, false, 0L);
    }

    /**
     * The boxed Boolean parameters take absent JSON values straight from the parser, and each is
     * reduced to a primitive, so the object never holds a null flag.
     */
    public TokenInfo(String displayName, String accountBrand, String parentAccount, String pseudonym, Boolean emailPermitted, Boolean ipv4Allowed, Boolean eventsEnabled, Boolean playbackEnabled, Boolean personalisedContent, Boolean personalisedData, long tokenExpiry) {

        this.displayName = orEmpty(displayName);
        this.accountBrand = orEmpty(accountBrand);
        this.parentAccount = orEmpty(parentAccount);
        this.pseudonym = orEmpty(pseudonym);
        this.emailPermitted = toBoolean(emailPermitted);
        this.ipv4Allowed = toBoolean(ipv4Allowed);
        this.eventsEnabled = toBoolean(eventsEnabled);
        this.playbackEnabled = toBoolean(playbackEnabled);
        this.personalisedContent = toBoolean(personalisedContent);
        this.personalisedData = toBoolean(personalisedData);
        this.tokenExpiry = tokenExpiry;
    }

    /**
     * Unboxing null would throw, so null is treated as false.
     */
    private boolean toBoolean(Boolean b) {
        return b == null ? false : b;
    }

    public boolean isEmailPermitted() {
        return emailPermitted;
    }

    public String getPseudonym() {
        return pseudonym;
    }

    public long getTokenExpiry() {
        return tokenExpiry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses exact class comparison, so an object of any other class is unequal.
        if (o == null || getClass() != o.getClass()) return false;

        TokenInfo tokenInfo = (TokenInfo) o;

        if (emailPermitted != tokenInfo.emailPermitted) return false;
        if (ipv4Allowed != tokenInfo.ipv4Allowed) return false;
        if (eventsEnabled != tokenInfo.eventsEnabled) return false;
        if (playbackEnabled != tokenInfo.playbackEnabled) return false;
        if (personalisedContent != tokenInfo.personalisedContent) return false;
        if (personalisedData != tokenInfo.personalisedData) return false;
        if (displayName != null ? !displayName.equals(tokenInfo.displayName) : tokenInfo.displayName != null)
            return false;
        if (accountBrand != null ? !accountBrand.equals(tokenInfo.accountBrand) : tokenInfo.accountBrand != null)
            return false;
        if (pseudonym != null ? !pseudonym.equals(tokenInfo.pseudonym) : tokenInfo.pseudonym != null) return false;
        if (tokenExpiry != tokenInfo.tokenExpiry) return false;

        return parentAccount != null ? parentAccount.equals(tokenInfo.parentAccount) : tokenInfo.parentAccount == null;

    }

    @Override
    public int hashCode() {
        // Every field compared in equals feeds the hash, so equal objects always hash alike. Each
        // step multiplies by 31 and adds the next field's part, and a flag adds 1 when it is true.
        int result = displayName != null ? displayName.hashCode() : 0;
        result = 31 * result + (accountBrand != null ? accountBrand.hashCode() : 0);
        result = 31 * result + (parentAccount != null ? parentAccount.hashCode() : 0);
        result = 31 * result + (pseudonym != null ? pseudonym.hashCode() : 0);
        result = 31 * result + (emailPermitted ? 1 : 0);
        result = 31 * result + (ipv4Allowed ? 1 : 0);
        result = 31 * result + (eventsEnabled ? 1 : 0);
        result = 31 * result + (playbackEnabled ? 1 : 0);
        result = 31 * result + (personalisedContent ? 1 : 0);
        result = 31 * result + (personalisedData ? 1 : 0);
        // The long expiry is added in long arithmetic and the sum is cut down to an int; for
        // example, a running result of 0 and an expiry of 5 give 5.
        result = (int) (31 * result + tokenExpiry);
        return result;
    }

    /**
     * Keeps the string fields non-null, so callers and equals can use them without null checks.
     */
    private String orEmpty(String string) {
        return string == null ? "" : string;
    }
}
