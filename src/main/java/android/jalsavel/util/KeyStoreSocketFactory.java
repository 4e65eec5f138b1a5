/*
 * Extends Apache HttpClient's SSLSocketFactory so sockets come from its own TLS SSLContext.
 * Sockets layered over an existing connection are checked against the host name before they are
 * returned.
 */
package android.jalsavel.util;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class KeyStoreSocketFactory extends SSLSocketFactory {
	/**
	 * SSLContext.getInstance can throw NoSuchAlgorithmException here, which is why the constructor
	 * declares it.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public KeyStoreSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// Null trust managers select the platform's default certificate validation.
		sslContext.init(null, null, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException, UnknownHostException {
		// Wraps an already-connected socket; verify throws an IOException on a host name mismatch,
		// so the socket is never returned in that case.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket; no host name check happens here.
		return sslContext.getSocketFactory().createSocket();
	}
}
