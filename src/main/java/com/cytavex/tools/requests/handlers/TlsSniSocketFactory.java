/*
 * Opens TLS connections to https hosts with SNI and strict hostname checking. connectSocket
 * ignores the local address, local port and params it is given and hands off to the layered
 * createSocket. That method opens a fresh socket straight to the resolved host, enables only
 * non-SSL protocols, sets the SNI host name and checks the handshake session against the host
 * before returning the socket.
 */
package com.cytavex.tools.requests.handlers;

import android.annotation.TargetApi;
import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import ch.boye.httpclientandroidlib.conn.scheme.LayeredSocketFactory;
import ch.boye.httpclientandroidlib.conn.ssl.SSLSocketFactory;
import ch.boye.httpclientandroidlib.conn.ssl.StrictHostnameVerifier;
import ch.boye.httpclientandroidlib.params.HttpParams;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

@TargetApi(17)
public class TlsSniSocketFactory implements LayeredSocketFactory {

  final static HostnameVerifier hostnameVerifier = new StrictHostnameVerifier();

  @Override
  public Socket connectSocket(Socket socket,
                              String host,
                              int port,
                              InetAddress localAddress,
                              int localPort,
                              HttpParams params) throws IOException
  {
      return createSocket(socket, host, port, true);
  }

  @Override
  public Socket createSocket() throws IOException {
    SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
    return sf.createSocket();
  }

  @Override
  public boolean isSecure(Socket socket) {
    // Only an SSL socket that is connected counts as secure; any other socket type reports false.
    if (socket instanceof SSLSocket) {
      return ((SSLSocket) socket).isConnected();
    } else {
      return false;
    }
  }

  @Override
  public Socket createSocket(Socket socket,
                             String host,
                             int port,
                             boolean autoClose) throws IOException{
      // With autoClose set, the socket handed in is closed and replaced by a new one rather than
      // layered over.
      if(autoClose && socket != null) {
          socket.close();
      }
      // Handshake timeout of 4 * 1000 = 4000 ms.
      SSLCertificateSocketFactory sf = 
            (SSLCertificateSocketFactory)SSLCertificateSocketFactory.getDefault(4 * 1000);
      SSLSocket yourSocket = (SSLSocket)sf.createSocket(InetAddress.getByName(host), port);
      final String supportedProtocols[] = yourSocket.getSupportedProtocols();
      // Turns on every TLS protocol the socket supports, not just the default set; the obsolete SSL
      // versions stay off.
      final List<String> tlsProtocols = new ArrayList<String>();
      // For example, supported {SSLv3, TLSv1, TLSv1.2} leaves {TLSv1, TLSv1.2} enabled.
      for (String protocol : supportedProtocols) {
          if (!protocol.startsWith("SSL")) {
              tlsProtocols.add(protocol);
          }
      }
      yourSocket.setEnabledProtocols(tlsProtocols.toArray(new String[tlsProtocols.size()]));
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          sf.setHostname(yourSocket, host);
      } else {
          // set the SNI host name through reflection on older platforms
          try {
              Method setHostname = yourSocket.getClass().getMethod("setHostname", String.class);
              setHostname.invoke(yourSocket, host);
          } catch (Exception e) {
              // ignored: the connection goes on without SNI
          }
      }
      // getSession runs the handshake if it has not run yet. The peer certificate in that session
      // must match host under strict rules, or an exception is thrown instead of returning the
      // socket.
      SSLSession session = yourSocket.getSession();
      if (! hostnameVerifier.verify(host, session))
          throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
      return yourSocket;
  }
}
