package com.cytavex.tools.requests.handlers;

import ch.boye.httpclientandroidlib.conn.scheme.PlainSocketFactory;
import ch.boye.httpclientandroidlib.conn.scheme.SocketFactory;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class LgyPlainSocketFactory implements SocketFactory {
    
    @Override
    public Socket createSocket() {
        return PlainSocketFactory.getSocketFactory().createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port,
            InetAddress localAddress, int localPort, HttpParams params) throws IOException {

        // The connect timeout is applied here. The read timeout is set only after the connection
        // succeeds.
        int timeout = HttpConnectionParams.getConnectionTimeout(params);
        int socketTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress =
            new InetSocketAddress(host, port);
        if (sock == null) {
            sock = createSocket();
        }
        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            if (localPort < 0) {
                // Port 0 lets the system pick any free local port.
                localPort = 0; // indicates "any"
            }
            InetSocketAddress isa =
                new InetSocketAddress(localAddress, localPort);
            sock.bind(isa);
        }

        try {
            sock.connect(remoteAddress, timeout);
        } catch (UnknownHostException e) {
            if (host.matches("\\d+\\.\\d+\\.\\d+\\.\\d+\\..*")) {
                // the host is an IPv4 address followed by a suffix: retry with the address alone
                sock.connect(new InetSocketAddress(host.replaceAll("(\\d+\\.\\d+\\.\\d+\\.\\d+)\\..*", "$1"), port), timeout);
            } else {
                // Any other host that cannot be resolved is passed on to the caller.
                throw e;
            }
        }
        sock.setSoTimeout(socketTimeout);
        return sock;
    }
    
    /**
     * Checks whether a socket connection is secure.
     * This factory creates plain socket connections
     * which are not considered secure.
     *
     * @param sock      the connected socket
     *
     * @return  <code>false</code>
     */
    @Override
    public boolean isSecure(Socket sock) {
        return false;
    }
}
