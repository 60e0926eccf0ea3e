/*
 * A mutable holder with public fields and no constructor logic; any field the loader does not set
 * stays null.
 */
package com.cytavex.hss;

import com.cytavex.hss.data.HSSError;

/**
 * What PlayTokenLoader delivers: the stream and licence details for a play token, or the error.
 */
public class PlayTokenResult {
    public String token;
    public String url;
    public String licenseUrl;
    public String licenseCustomData;
    public String fid;
    public HSSError error;
}
