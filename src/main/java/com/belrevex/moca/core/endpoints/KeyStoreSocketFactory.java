/*
 * Supplies TLS sockets to the Apache HTTP client. It extends the library's SSLSocketFactory but
 * builds every socket from its own TLS context, which uses the default trust managers and offers
 * no client keys. The layered createSocket wraps an already connected socket, then runs the
 * inherited hostname verifier against the requested host.
 */
package com.belrevex.moca.core.endpoints;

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
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

class KeyStoreSocketFactory extends SSLSocketFactory
{
     /**
      * Created when the field is initialised, before the constructor body runs; it cannot make
      * sockets until init is called in the constructor.
      */
     SSLContext sslContext = SSLContext.getInstance("TLS");

     public KeyStoreSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
          super(truststore);

          // Server certificates are checked against the platform's trusted CAs
          TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
          tmf.init((KeyStore) null);

          // Null key managers mean no client certificate is sent. A null random lets the provider
          // choose its own source.
          sslContext.init(null, tmf.getTrustManagers(), null);
     }

     @Override
     public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
          SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
          // If the certificate does not match host, verify throws and the socket is never
          // returned.
          getHostnameVerifier().verify(host, sslSocket);
          return sslSocket;
     }

     @Override
     public Socket createSocket() throws IOException {
          // Returns an unconnected socket; the client connects it afterwards.
          return sslContext.getSocketFactory().createSocket();
     }
}
