/*
 * Collects request headers keyed by field name. Setting a field again replaces its value and
 * returns the previous one, and a null field throws NullPointerException. getHeaders returns a
 * read-only view that reflects later changes.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.network;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RequestHeaders implements HeaderProvider {

  private final Map<String, String> headers = new HashMap<String,String>();

  public String setHeader(String field, String value) {
    if (field == null) {
      throw new NullPointerException("Request property field must not be null.");
    }
    return headers.put(field, value);
  }

  @Override
  public Map<String, String> getHeaders() {
    return Collections.unmodifiableMap(headers);
  }

}
