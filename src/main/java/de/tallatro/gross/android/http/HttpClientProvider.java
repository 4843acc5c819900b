/*
 * Keeps one lazily created HttpClientWrapper built from the current ApplicationContext credentials
 * and the configured certificates. New certificates or credentials take effect only for a client
 * created after destroy(). If construction throws, the error is printed and getClient returns
 * null, and the next call tries again.
 */
package de.tallatro.gross.android.http;

import de.tallatro.gross.android.ApplicationContext;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

public class HttpClientProvider {

	private static HttpClientWrapper clientInstance;
	private static List<Certificate> certificates = new ArrayList<>();

	public static HttpClientWrapper getClient() {
		if (clientInstance == null) {
			ApplicationContext applicationContext = ApplicationContext.getInstance();

			try {
				clientInstance = new HttpClientWrapper(applicationContext.getCurrentUsername(),
						applicationContext.getCurrentPassword(), certificates);
			} catch (CertificateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return clientInstance;
	}

	public static void setCertificates(List<Certificate> certificates) {
		HttpClientProvider.certificates = certificates;
	}

	public static void destroy() {
		clientInstance = null;
	}

}
