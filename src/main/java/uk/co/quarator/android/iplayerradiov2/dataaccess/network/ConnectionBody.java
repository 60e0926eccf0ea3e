/*
 * Reads the response body of an HTTP connection into a byte array on the first read call, and
 * returns that same array on later calls. The connection is disconnected after the first attempt,
 * whether it succeeds or fails. An IOException is rethrown as NetworkDataException.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.network;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NetworkDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;

public final class ConnectionBody implements ByteSource {
  private final HttpURLConnection connection;
  private byte[] body = null;

  public ConnectionBody(HttpURLConnection connection) {
    this.connection = connection;
  }

  @Override
  public byte[] read() throws NetworkDataException {
    if (body == null) {
      try {
        body = IOUtils.toByteArray(connection.getInputStream());
      } catch (IOException e) {
        throw new NetworkDataException(e);
      } finally {
        connection.disconnect();
      }

    }
    return body;
  }

}
