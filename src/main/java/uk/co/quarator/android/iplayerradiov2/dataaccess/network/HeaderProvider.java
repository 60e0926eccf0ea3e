/*
 * Supplies a map of request header names to values for outgoing connections.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.network;

import java.util.Map;

public interface HeaderProvider {

  public Map<String,String> getHeaders();
}
