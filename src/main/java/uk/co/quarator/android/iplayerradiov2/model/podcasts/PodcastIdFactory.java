/*
 * Turns a feed URL into a podcast id. Each "https" becomes "http" so both schemes give the same
 * id, then the MD5 digest is URL-safe Base64 encoded and prefixed with Pdcst-. Without MD5, the
 * normalised URL itself is prefixed instead.
 */
package uk.co.quarator.android.iplayerradiov2.model.podcasts;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PodcastIdFactory {

  public static String createId(String feedUrl) {
    String idString = feedUrl.replace("https", "http");

    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(idString.getBytes());
      idString = Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    } catch (NoSuchAlgorithmException e) {
      // algorithm unavailable, fall through
    }

    return "Pdcst-" + idString;
  }

}
