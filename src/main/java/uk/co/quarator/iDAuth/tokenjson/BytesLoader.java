package uk.co.quarator.iDAuth.tokenjson;

/**
 * Decodes the given cookie value into raw bytes.
 */
public interface BytesLoader {

    byte[] decode(String cookieValue);

}
