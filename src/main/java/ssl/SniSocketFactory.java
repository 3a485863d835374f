/*
 * Wraps another SSL socket factory so that sockets opened by host name carry that name as the TLS
 * server name (SNI). Every createSocket call goes to the delegate; the forms that receive a host
 * string pass the result through named, while the InetAddress forms return the delegate's socket
 * untouched, as they have no name to send.
 */
package ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import http.request.ClientMode;

/**
 * Makes its sockets through another factory and names the server (SNI) on each socket opened to
 * a host name; an address literal is not named.
 */
public final class SniSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;
    public final ClientMode clientMode;

    public SniSocketFactory(SSLSocketFactory delegate, ClientMode clientMode) {
        this.delegate = delegate;
        this.clientMode = clientMode;
    }

    private static Socket named(Socket socket, String host) {
        if (socket instanceof SSLSocket && host != null && !host.matches("[0-9.]+|.*:.*")) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // The socket's current parameters are read and written back, so only the server name
            // list changes.
            SSLParameters parameters = sslSocket.getSSLParameters();
            parameters.setServerNames(Collections.singletonList(new SNIHostName(host)));
            sslSocket.setSSLParameters(parameters);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return named(delegate.createSocket(socket, host, port, autoClose), host);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return named(delegate.createSocket(host, port), host);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return named(delegate.createSocket(host, port, localHost, localPort), host);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
