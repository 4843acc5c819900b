/*
 * Builds a TLS context whose trust rests on certificates read from raw resources: readCertificate
 * parses one X.509 certificate per resource, and createSslContextForTrustedCertificates puts them
 * into an empty in-memory key store that feeds the trust managers.
 */
package de.tallatro.gross.android.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Reads X.509 certificates from raw resources and builds an SSLContext that trusts just them.
 */
public class SslUtil {

	/**
	 * An empty or unreadable resource throws CertificateException.
	 */
	public static Certificate readCertificate(Context context, int rawResourceId) throws CertificateException, IOException {
		InputStream in = context.getResources().openRawResource(rawResourceId);
		try {
			return CertificateFactory.getInstance("X.509").generateCertificate(in);
		} finally {
			// The stream is closed even when parsing throws.
			in.close();
		}
	}

	public static SSLContext createSslContextForTrustedCertificates(List<Certificate> certificates) throws CertificateException, IOException {
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with nulls creates an empty store; a store never loaded rejects
			// setCertificateEntry.
			keyStore.load(null, null);
			int index = 0;
			for (Certificate certificate : certificates) {
				// Aliases ca0, ca1 and so on stay distinct, so no entry overwrites another; an
				// empty list leaves a store that trusts no server.
				keyStore.setCertificateEntry("ca" + index++, certificate);
			}
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate, and a null random source takes the
			// default.
			sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
			return sslContext;
		} catch (GeneralSecurityException e) {
			// Every security failure reaches the caller as a CertificateException.
			throw new CertificateException(e);
		}
	}
}
