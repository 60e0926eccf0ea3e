package uk.co.quarator.iDAuth.tokenjson;

/**
 * Fetches raw bytes from the given URI.
 */
public interface BytesLoader {

    byte[] fetch(String jwksUri);

}
