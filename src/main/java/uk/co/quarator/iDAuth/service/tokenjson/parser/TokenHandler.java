/*
 * Turns a cookie string into bytes with Android's Base64.
 */
package uk.co.quarator.iDAuth.service.tokenjson.parser;

import android.util.Base64;

import uk.co.quarator.iDAuth.tokenjson.BytesLoader;

/**
 * Decodes the ckns_id cookie value, base64 in either the standard or the URL-safe alphabet, into
 * the token JSON bytes that TokenInfoParser reads.
 */
public final class TokenHandler implements BytesLoader {

    @Override
    public byte[] decode(String cookieValue) {
        // Mapping '-' to '+' and '_' to '/' turns URL-safe input into the standard alphabet, so
        // Base64.DEFAULT reads both forms; standard input passes through unchanged.
        return Base64.decode(cookieValue.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
    }
}
